/*
 * Stand-in for the maker's shared gesture library (common.view.gesture.matrix), which is not in the
 * tree and not served: the members its callers use, written from them.
 */
package common.view.gesture.matrix;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Animates a matrix in place: each frame writes the values between its start and the target into
 * it and tells the listener; the last frame lands on the target exactly.
 */
public class MatrixAnimator {
    private static final long DURATION = 250;
    private ValueAnimator animator = null;

    public void animate(final Matrix from, Matrix to, final MatrixListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        final float[] start = new float[9];
        final float[] end = new float[9];
        final float[] values = new float[9];
        from.getValues(start);
        to.getValues(end);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                for (int i = 0; i < 9; i++) {
                    values[i] = start[i] + (end[i] - start[i]) * fraction;
                }
                from.setValues(values);
                if (listener != null) {
                    listener.onMatrixChanged(from);
                }
            }
        });
        animator.start();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }
}
