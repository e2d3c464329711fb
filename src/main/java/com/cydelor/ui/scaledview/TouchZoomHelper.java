/*
 * Turns touch events on a view into a zoom-and-pan matrix that the view applies when drawing. One
 * finger pans, two fingers pinch-zoom up to maxScale, and a quick second tap near the first
 * switches between identity and maxScale about the view center. When a gesture ends, the content
 * is pulled back to the view's edges, or reset if zoomed below 1, through MatrixAnimator. The
 * matrix is shared by reference with the owning view, which is invalidated after direct edits.
 */
package com.cydelor.ui.scaledview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import common.view.gesture.matrix.MatrixAnimator;
import common.view.gesture.matrix.MatrixListener;
import common.view.gesture.matrix.PointerPair;

import com.cydelor.common.utils.ThreadUtils;

public class TouchZoomHelper implements View.OnTouchListener {
    /**
     * The slop is passed through ThreadUtils.dp2px once, with the first instance's view context,
     * and the result is shared by every later instance.
     */
    private static boolean firstInit = true;
    private static int touchSlop = 50;
    private MatrixAnimator animator = null;
    private RectF contentRect = null;
    private PointerPair currentPointers = new PointerPair();
    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging = false;
    private Handler handler = new Handler();
    private MatrixListener invalidateListener = null;
    // Posted after a quick tap; cancelled when a second tap follows
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            TouchZoomHelper.this.onLongPress();
        }
    };
    private float maxScale = 3.0f;
    private Matrix matrix = null;
    private boolean panEnabled = false;
    private boolean pressed = false;
    private PointerPair startPointers = new PointerPair();
    private View targetView = null;
    private View.OnTouchListener userTouchListener = null;
    private boolean zoomEnabled = false;

    public TouchZoomHelper(View view) {
        this.matrix = new Matrix();
        this.animator = new MatrixAnimator();
        this.targetView = view;
        // Registering itself makes this helper the view's touch listener; other listeners are
        // chained through setUserTouchListener.
        view.setOnTouchListener(this);
        if (firstInit) {
            touchSlop = ThreadUtils.dp2px(view.getContext(), touchSlop);
            firstInit = false;
        }
        this.panEnabled = true;
        this.zoomEnabled = true;
    }

    // Moves the scaled content back so that it does not leave a gap at the view's edges
    private void clampTranslation() {
        // Only the x scale entry is checked as the zoom level; below 1 the matrix is animated back
        // to identity instead.
        if (getScale(this.matrix) >= 1.0f) {
            float width = this.targetView.getWidth();
            float height = this.targetView.getHeight();
            RectF bounds = new RectF(0.0f, 0.0f, width, height);
            // The content rect, when set, replaces the full view bounds, so fitted content is
            // clamped by its own visible area.
            if (this.contentRect != null) {
                bounds.set(this.contentRect);
            }
            this.matrix.mapRect(bounds);
            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            float bottom = bounds.bottom;
            float dx;
            // Content pushed past both edges on one side is aligned to the near edge if it is
            // wider than the view, otherwise to the far edge. Example: with a view width of 1000,
            // content from 200 to 2200 gives dx -200, moving it to 0..2000. Content from -100 to
            // 700 gives dx 100.
            if (left > 0.0f && right > width) {
                if (width < right - left) {
                    dx = -left;
                } else {
                    dx = width - right;
                }
            } else if (!(left < 0.0f) || !(right < width)) {
                dx = 0.0f;
            } else if (width < right - left) {
                dx = width - right;
            } else {
                dx = -left;
            }
            float dy;
            if (top > 0.0f && bottom > height) {
                if (height < bottom - top) {
                    dy = -top;
                } else {
                    dy = height - bottom;
                }
            } else if (!(top < 0.0f) || !(bottom < height)) {
                dy = 0.0f;
            } else if (height < bottom - top) {
                dy = height - bottom;
            } else {
                dy = -top;
            }
            if (Math.abs(dx) > 0.0f || Math.abs(dy) > 0.0f) {
                // The shift goes on a copy that becomes the animation target, while the live
                // matrix is handed to the animator as the start.
                Matrix target = new Matrix(this.matrix);
                target.postTranslate(dx, dy);
                animateTo(target);
                return;
            }
            return;
        }
        reset();
    }

    private MatrixListener getInvalidateListener() {
        if (this.invalidateListener == null) {
            this.invalidateListener = new MatrixListener() {
                @Override
                public void onMatrixChanged(Matrix matrix) {
                    TouchZoomHelper.this.targetView.invalidate();
                }
            };
        }
        return this.invalidateListener;
    }

    /**
     * Reads entry 0 of the row-major 3x3 values, the x scale; with only scaling and translation
     * applied, this is the zoom factor.
     */
    private float getScale(Matrix transform) {
        float[] values = new float[9];
        transform.getValues(values);
        return values[0];
    }

    private boolean onLongPress() {
        return false;
    }

    private boolean toggleZoom() {
        if (this.matrix.isIdentity()) {
            Matrix target = new Matrix(this.matrix);
            // Example: maxScale 3 in a 1080x1920 view scales by 3 about (540, 960), keeping the
            // center pixel in place.
            target.setScale(this.maxScale, this.maxScale, this.targetView.getWidth() / 2.0f, this.targetView.getHeight() / 2.0f);
            animateTo(target);
        } else {
            reset();
        }
        return true;
    }

    private boolean handleZoom(MotionEvent motionEvent) {
        // Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_MOVE) {
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    clampTranslation();
                }
            } else {
                // Only pointers 0 and 1 are tracked; their start positions are taken when the
                // second finger lands.
                this.startPointers.set(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getX(1), motionEvent.getY(1));
            }
        } else {
            this.currentPointers.set(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getX(1), motionEvent.getY(1));
            float deltaX = this.currentPointers.deltaX(this.startPointers);
            float deltaY = this.currentPointers.deltaY(this.startPointers);
            // Each move is applied incrementally against the previous sample: translate by the
            // pair's shift, then scale about its current center.
            this.matrix.postTranslate(deltaX, deltaY);
            float scale = this.currentPointers.scale(this.startPointers);
            this.matrix.postScale(scale, scale, this.currentPointers.centerX(), this.currentPointers.centerY());
            float newScale = getScale(this.matrix);
            // Example: with maxScale 3, a result of 3.6 gives a correction of 0.8333, scaling back
            // to exactly 3 about the same center.
            if (newScale > this.maxScale) {
                float correction = this.maxScale / newScale;
                this.matrix.postScale(correction, correction, this.currentPointers.centerX(), this.currentPointers.centerY());
            }
            this.startPointers.copyFrom(this.currentPointers);
        }
        return true;
    }

    private boolean handlePan(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (!(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float x = motionEvent.getX(0);
                float y = motionEvent.getY(0);
                // One finger is stored as a pair with both points equal, so the same delta helpers
                // used for zooming apply.
                this.currentPointers.set(x, y, x, y);
                float deltaX = this.currentPointers.deltaX(this.startPointers);
                float deltaY = this.currentPointers.deltaY(this.startPointers);
                this.matrix.postTranslate(deltaX, deltaY);
                this.startPointers.copyFrom(this.currentPointers);
                return true;
            }
            clampTranslation();
            // A press shorter than 300 ms that stayed within touchSlop counts as a tap. It
            // schedules the runnable 300 ms later, leaving room for a second tap to cancel it.
            if (motionEvent.getEventTime() - motionEvent.getDownTime() < 300 && Math.abs(this.downX - motionEvent.getX(0)) < touchSlop && Math.abs(this.downY - motionEvent.getY(0)) < touchSlop) {
                this.handler.postDelayed(this.longPressRunnable, 300);
            }
            return true;
        } else if (motionEvent.getDownTime() - this.downTime >= 300 || Math.abs(this.downX - motionEvent.getX(0)) >= touchSlop || Math.abs(this.downY - motionEvent.getY(0)) >= touchSlop) {
            this.downTime = motionEvent.getDownTime();
            this.downX = motionEvent.getX(0);
            this.downY = motionEvent.getY(0);
            this.startPointers.set(this.downX, this.downY, this.downX, this.downY);
            return true;
        } else {
            // Second tap close in time and place: double tap
            this.handler.removeCallbacks(this.longPressRunnable);
            toggleZoom();
            return true;
        }
    }

    private boolean updatePressState(MotionEvent motionEvent) {
        // DOWN sets the flag and is processed. UP and CANCEL clear it but return the old value, so
        // the lifting event of an active press is still handled. Other events pass only while
        // pressed.
        boolean wasPressed = this.pressed;
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.pressed = false;
            }
        } else {
            this.pressed = true;
            return true;
        }
        return wasPressed;
    }

    private void animateTo(Matrix target) {
        this.animator.animate(this.matrix, target, getInvalidateListener());
    }

    public void setScaleAndPanEnabled(boolean scaleEnabled, boolean panEnabled) {
        this.zoomEnabled = scaleEnabled;
        this.panEnabled = panEnabled;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public void setContentRect(RectF contentRect) {
        this.contentRect = contentRect;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setUserTouchListener(View.OnTouchListener onTouchListener) {
        // Ignoring itself keeps onTouch from forwarding each event back into itself.
        if (onTouchListener != this) {
            this.userTouchListener = onTouchListener;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The user listener sees every event first, but its result is ignored, and this method
        // always consumes the event.
        if (this.userTouchListener != null) {
            this.userTouchListener.onTouch(view, motionEvent);
        }
        // Clearing pressed during an animation drops the rest of the gesture until a fresh DOWN.
        if (this.animator.isAnimating()) {
            this.pressed = false;
            return true;
        } else if (!updatePressState(motionEvent)) {
            return true;
        } else {
            boolean changed = false;
            int pointerCount = motionEvent.getPointerCount();
            if (pointerCount != 1) {
                if (pointerCount != 2) {
                    return true;
                } else if (!this.zoomEnabled) {
                    return true;
                } else {
                    // Dropping the drag once two fingers are down keeps the remaining finger from
                    // panning with pinch start points after the other lifts. A new DOWN is needed
                    // to pan again.
                    if (this.dragging) {
                        this.dragging = false;
                    }
                    changed = handleZoom(motionEvent);
                }
            } else if (!this.panEnabled) {
                return true;
            } else {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.dragging = true;
                } else if (!this.dragging) {
                    return true;
                }
                changed = handlePan(motionEvent);
            }
            // Direct matrix edits are shown by invalidating the view through the same listener the
            // animator gets.
            if (changed) {
                getInvalidateListener().onMatrixChanged(this.matrix);
            }
            return true;
        }
    }

    public void reset() {
        animateTo(new Matrix());
    }
}
