/*
 * Adds touch pan and zoom to the display by editing the inherited matrix that the engine draws
 * with. One finger drags the content, and two fingers translate and scale around their midpoint
 * with the zoom capped at 3. Lifting a finger runs settleMatrix, which animates the content back
 * inside the view's edges or back to initialMatrix. A quick second tap toggles between
 * initialMatrix and a 3x zoom on the view centre. Targets are animated by MatrixAnimator, whose
 * onMatrixChanged callback schedules a redraw, and touches are refused while an animation runs.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.DensityUtils;
import com.cydelor.advanceditor.editbase.util.LogUtil;

/**
 * 调节大小的 DisplayView.
 */
public class ScaledDisplayView extends DisplayView implements MatrixAnimator.MatrixListener {
    /**
     * Static, so only the first instance converts tapSlop from 50 dp to pixels, and later
     * instances reuse the converted value.
     */
    private static boolean densityInitialized = true;
    private static int tapSlop = 50;
    
    /**
     * Shared by dragging, pinching and double-tap detection; at a new ACTION_DOWN they still hold
     * the last point of the previous gesture.
     */
    protected float lastX, lastY, lastX2, lastY2;
    protected float downX, downY;
    protected Matrix initialMatrix = new Matrix();
    private int offsetX = 0;
    private int offsetY = 0;
    protected float scale = 1.0f;
    private boolean singleTouchActive = false;
    private long lastDownTime = 0;
    protected MatrixAnimator animator = null;
    private boolean enabled = true;
    /**
     * While set, the View base touch handling is skipped; only a full ACTION_UP clears it.
     */
    private boolean multiTouch = false;
    
    private Runnable tapRunnable = new TapResetTask(this);

    public ScaledDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        matrix = new Matrix();
        animator = new MatrixAnimator();
        
        if (densityInitialized) {
            tapSlop = DensityUtils.dpToPx(getContext(), tapSlop);
            densityInitialized = false;
        }
    }
    
    /**
     * 捏合放大缩小.
     * 
     * @param event
     *            MotionEvent
     * @return 是否处理了事件
     */
    private boolean handlePinch(MotionEvent event) {
        int action = event.getAction();
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // for either finger.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN: // 多点触摸
            lastX = event.getX(0);
            lastY = event.getY(0);
            lastX2 = event.getX(1);
            lastY2 = event.getY(1);
            break;

        case MotionEvent.ACTION_MOVE: // 滑动
            float newX = event.getX(0);
            float newY = event.getY(0);
            float newX2 = event.getX(1);
            float newY2 = event.getY(1);

            float dx, dy;
            // Pan is the average movement of both fingers; for example, moves of +10 and +20 give
            // 15.
            dx = (newX - lastX + newX2 - lastX2) / 2;
            dy = (newY - lastY + newY2 - lastY2) / 2;
            matrix.postTranslate(dx, dy);

            // Ratio of the new finger distance to the previous one, applied around the fingers'
            // midpoint; for example, 100 px to 150 px gives 1.5.
            float ds = getPinchScale(newX, newY, newX2, newY2);
            matrix.postScale(ds, ds, (newX + newX2) / 2, (newY + newY2) / 2);
            scale = getMatrixScale(matrix);
            if (engine != null) {
                engine.onScale(ds, scale);
            }

            // Clamp: at a scale of 3.6, a further factor of 3/3.6 ≈ 0.83 brings it back to 3, and
            // the engine is told about both steps.
            float s = getMatrixScale(matrix);
            if (s > 3.0f) {
                ds = 3.0f / s;
                matrix.postScale(ds, ds, (newX + newX2) / 2, (newY + newY2) / 2);
                scale = getMatrixScale(matrix);
                if (engine != null) {
                    engine.onScale(ds, scale);
                }
            }

            // Stored after getPinchScale, which needs the previous positions.
            lastX = newX;
            lastY = newY;
            lastX2 = newX2;
            lastY2 = newY2;

            break;

        case MotionEvent.ACTION_POINTER_UP: // 多点触摸离开屏幕
            settleMatrix();
            break;

        default:
            break;
        }

        return true;
    }
    
    private void settleMatrix() {
        // Maps the view's corners through the current matrix followed by the inverse of
        // initialMatrix, giving the content's box relative to its initial placement.
        int w = getWidth() + offsetX;
        int h = getHeight() + offsetY;

        float[] points = new float[] { 0, 0, w, h };
        Matrix curMat = new Matrix(matrix);
        Matrix initMatInv = new Matrix();
        initialMatrix.invert(initMatInv);
        
        curMat.postConcat(initMatInv);
        curMat.mapPoints(points);
        System.out.println("l=" + points[0] + " t=" + points[1] + " r=" + points[2] + " b="
                + points[3]);

        // Content narrower than the view is animated back to initialMatrix; only the width is
        // checked here.
        if (w > points[2] - points[0]) {
            animateTo(initialMatrix);
            return;
        }

        float dx = 0;
        // Removes a gap at one edge; for example, w 1000 with left 50 and right 1600 gives dx -50.
        if (points[0] > 0)
            dx = -points[0];
        else if (points[2] < w)
            dx = w - points[2];
        float dy = 0;
        if (points[1] > 0)
            dy = -points[1];
        else if (points[3] < h)
            dy = h - points[3];

        if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
            Matrix m = new Matrix(matrix);
            m.postTranslate(dx, dy);
            animateTo(m);
        }
    }

    protected boolean handleSingleTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A down within 300 ms of the previous recorded down and within tapSlop of the last
            // point counts as a second tap: the pending tap task is cancelled and the zoom is
            // toggled.
            if (event.getDownTime() - lastDownTime < 300
                    && Math.abs(lastX - event.getX(0)) < tapSlop
                    && Math.abs(lastY - event.getY(0)) < tapSlop) {
                handler.removeCallbacks(tapRunnable);
                resetScale();
            }
            else {
                lastDownTime = event.getDownTime();
                lastX = downX = event.getX(0);
                lastY = downY = event.getY(0);
            }
            break;

        case MotionEvent.ACTION_UP:
            settleMatrix();
            if (event.getEventTime() - event.getDownTime() < 300
                    && Math.abs(downX - event.getX(0)) < tapSlop
                    && Math.abs(downY - event.getY(0)) < tapSlop) {
                // A short, nearly still tap schedules tapRunnable after 300 ms, which leaves time
                // for a second tap to cancel it.
                handler.postDelayed(tapRunnable, 300);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            float newX = event.getX(0);
            float newY = event.getY(0);
            float dx = newX - lastX;
            float dy = newY - lastY;

            matrix.postTranslate(dx, dy);
            lastX = newX;
            lastY = newY;
            break;

        default:
            return false;
        }

        return true;
    }
    
    public Matrix getScaleMatrix() {
        return matrix;
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        // 动画过程中涉及矩阵操作，因此触摸时不应该操作
        if (animator.isRunning()) {
            return false;
        }
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
            multiTouch = false;
        }
        
        // If the View base handling consumes the event, as it does for a clickable view, no pan or
        // zoom happens; during a two-finger gesture this check is bypassed.
        if (!multiTouch && super.onTouchEvent(event)) {
            return true;
        }

        int pointCount = event.getPointerCount();
        boolean handled = false;
        switch (pointCount) {
        case 1: // 一指滑动效果
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                singleTouchActive = true;
            }
            else if (!singleTouchActive) {
                // 防止一指触摸开始时发生点击绘制，在两指放大模式触屏后，一指离开时继续点击绘制。
                return false;
            }
            handled = handleSingleTouch(event);
            break;

        case 2: // 双指放大缩小效果
            // A second finger ends single-touch mode, so the finger left after a pinch is ignored
            // until a fresh ACTION_DOWN.
            if (singleTouchActive) {
                singleTouchActive = false;
            }
            multiTouch = true;
            handled = handlePinch(event);
            break;

        default:
            break;
        }

        if (handled) {
            LogUtil.log("ScaledDisplayView", "handleSingleTouhEvent bHandled " + handled);
            invalidate();
        }

        return handled;
    }
  
    public void setEnableScaled(boolean enabled) {
        this.enabled = enabled;
    }

    protected boolean canScale() {
        return false;
    }
    
    protected boolean resetScale() {
        if (matrix.equals(initialMatrix)) {
            Matrix m = new Matrix(matrix);
            // setScale replaces the whole matrix, so the target is a pure 3x zoom about the view
            // centre, for example (500, 400) for a 1000 x 800 view.
            m.setScale(3.0f, 3.0f, (getWidth() + offsetX) / 2.0f, (getHeight() + offsetY) / 2.0f);
            animateTo(m);
        }
        else {
            animateTo(initialMatrix);
        }
        
        return true;
    }
    
    private void animateTo(Matrix to) {
        animator.start(matrix, to, this);
    }

    public float getMatrixScale(Matrix mat) {
        float[] v = new float[9];
        mat.getValues(v);

        // Only the x scale entry is read; with the translate and uniform scale used here, it
        // equals the zoom factor.
        return v[Matrix.MSCALE_X];
    }

    private float getPinchScale(float x1, float y1, float x2, float y2) {
        double p1 = Math.sqrt((lastX - lastX2) * (lastX - lastX2) + (lastY - lastY2)
                * (lastY - lastY2));
        double p2 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

        return (float) (p2 / p1);
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        postInvalidate();
    }
}
