package com.cydelor.advanceditor.editbase.view;

import android.graphics.Matrix;

/**
 * The display view's matrix animator: the shared gesture library's animator under the names the
 * editor uses.
 */
public class MatrixAnimator extends common.view.gesture.matrix.MatrixAnimator {

    public interface MatrixListener extends common.view.gesture.matrix.MatrixListener {
    }

    /** Animates target into to, telling listener on each step. */
    public void start(Matrix target, Matrix to, MatrixListener listener) {
        // These are thin names over animate and isAnimating; the behaviour is the shared
        // library's.
        animate(target, to, listener);
    }

    public boolean isRunning() {
        return isAnimating();
    }
}
