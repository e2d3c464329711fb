/*
 * Transparent overlay for editing a blur mask by touch. It draws the shaders of a
 * BlurShaderBuilder over the view area, turns one-finger drags and two-finger pinches or rotations
 * into applyGesture calls, and on touch up renders the shaders into a bitmap the size of the
 * original image for the TouchUpListener. Nothing is set up until the first global layout with a
 * non-zero size, which stores the view size, derives the mapping from view to image pixels and
 * builds the builder centred on the view. setBitmapSize must therefore be called before that
 * layout. Blur type 0 turns the mask off and reports null. Each change calls animateTo, which
 * drives BlurAnimationListener through one shared ValueAnimator.
 */
package com.cydelor.advanceditor.photoedit.blur;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cydelor.advanceditor.editbase.util.LogUtil;

public class BlurMaskView extends View implements ViewTreeObserver.OnGlobalLayoutListener {
    private BlurShaderBuilder shaderBuilder;
    private Paint fillPaint;
    private Paint bitmapPaint;
    private ValueAnimator animator;
    private Context context;
    private Canvas maskCanvas;

    //blur type
    private int blurType = 0;
    //origin image
    private int originalWidth = 0, originalHeight = 0;
    //view size
    private int viewWidth = 0, viewHeight = 0;
    //scale image
    private int scaledWidth = 0, scaledHeight = 0;
    //layout flag
    private boolean laidOut = false;
    //touch
    private TouchPoints startPoints;
    /**
     * startPoints is the anchor of the last applied gesture step and currentPoints the latest
     * two-finger position; unset (-1) current points mean no two-finger gesture is in progress.
     */
    private TouchPoints currentPoints;
    private TouchUpListener touchUpListener;
    /**
     * animateTo cancels the running animation and clears its listeners only when this is true.
     */
    boolean animating = false;

    public BlurMaskView(Context context) {
        this(context, null);
    }

    public BlurMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Alpha 0 makes the view invisible, but it still receives touches.
        setBackgroundColor(0);
        setAlpha(0f);
    }

    public void setBlurType(int type) {
        blurType = type;
        // Type 0 reports a null mask and returns without invalidating.
        if (blurType == 0) {
            notifyMaskChanged(null);
            return;
        } else {
            // Before layout only the type is stored; initMask builds the builder once the size is
            // known.
            if (laidOut) {
                // A new builder centred on the view replaces the old one, so earlier drags and
                // pinches are dropped.
                shaderBuilder = BlurShaderBuilder.create(context, viewWidth / 2, viewHeight / 2, blurType);
                notifyMaskChanged(renderMask());
                animateTo(1000, 0f, 1f, 1f, 0f);
            }
        }
        invalidate();
    }

    public void setBitmapSize(int w, int h) {
        originalWidth = w;
        originalHeight = h;
    }

    public boolean isBlurOn() {
        return blurType != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing needs the paint and builder made in initMask, hence the laidOut check.
        if (!laidOut || blurType == 0) {
            return;
        }
        int length = shaderBuilder.getShaders().length;
        // Each shader is drawn over the full view rect, so they stack in array order.
        for (int i = 0; i < length; i++) {
            fillPaint.setShader(shaderBuilder.getShaders()[i]);
            canvas.drawRect(0, 0, viewWidth, viewHeight, fillPaint);
        }
    }

    private void initMask() {
        LogUtil.log("BlurMaskView", "init mOriWidth " + originalWidth + " mOriHeight " + originalHeight);
        RectF imageRect = new RectF(0, 0, originalWidth, originalHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect);
        // Example: a 4000x3000 image in a 1080x1920 view fits with scale 1080/4000 = 0.27, so
        // scaledWidth is 4000 and scaledHeight 7111, the view size measured in image pixels.
        float scale = imageRect.width() * 1.0f / originalWidth;
        scaledWidth = (int) (viewWidth / scale);
        scaledHeight = (int) (viewHeight / scale);
        maskCanvas = new Canvas();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //init data
        if (blurType == 0) {
            return;
        }
        shaderBuilder = BlurShaderBuilder.create(context, viewWidth / 2, viewHeight / 2, blurType);
        animateTo(1000, 0f, 1f, 1f, 0f);
        if (touchUpListener != null) {
            touchUpListener.onMaskChanged(renderMask());
        }
    }

    @Override
    public void onGlobalLayout() {
        LogUtil.log("BlurMaskView", "onGlobalLayout: w " + getWidth() + " h " + getHeight());
        // initMask runs once, at the first layout pass with a non-zero size; later layouts,
        // including size changes, are ignored.
        if (laidOut || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        laidOut = true;
        viewWidth = getWidth();
        viewHeight = getHeight();
        initMask();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when inactive, so the view always consumes the gesture.
        if (!laidOut || blurType == 0) {
            return true;
        }
        if (startPoints == null) {
            startPoints = new TouchPoints();
        }
        if (currentPoints == null) {
            currentPoints = new TouchPoints();
        }
        int pointerCount = event.getPointerCount();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX(0);
            float y = event.getY(0);
            // Both ends start at the touch point so a drag is measured from here, and reset
            // current points mean no two-finger gesture yet.
            startPoints.set(x, y, x, y);
            currentPoints.reset();

            shaderBuilder.applyGesture(0f, 0f, 0f, 0f);
            animateTo(0, 0f, 1f);
            if (touchUpListener != null) {
                touchUpListener.onTouchDown();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pointerCount == 1) {
                //two fingers to one.
                if (!currentPoints.isUnset()) {
                    // Re-anchoring on the remaining finger makes the first drag delta start from
                    // that finger's current position.
                    float x = event.getX(0);
                    float y = event.getY(0);
                    startPoints.set(x, y, x, y);
                    currentPoints.reset();
                }
                dragMask(event);
            } else if (pointerCount == 2) {
                transformMask(event);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up or cancel clears both anchors, and the freshly rendered mask goes to the
            // listener.
            startPoints.reset();
            currentPoints.reset();
            animateTo(0, 1f, 0f);
            notifyMaskChanged(renderMask());
        }

        invalidate();
        return true;//单点 or 多点都支持
    }

    private void notifyMaskChanged(Bitmap bitmap) {
        if (touchUpListener != null) {
            touchUpListener.onMaskChanged(bitmap);
        }
    }

    private void dragMask(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);

        float dx = x - startPoints.fromX;
        float dy = y - startPoints.fromY;
        // Both axes must move at least 2 px, so dx 10 with dy 1 is ignored until dy reaches 2; the
        // anchor moves only when a step is applied, so small moves add up until then.
        if (Math.abs(dx) >= 2 && Math.abs(dy) >= 2) {
            LogUtil.log("BlurMaskView", " dx " + dx + " dy " + dy);
            shaderBuilder.applyGesture(dx, dy, 0f, 0f);
            startPoints.set(x, y, x, y);
        }
    }

    private void transformMask(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        // The first two-finger move after a reset anchors both fingers here, giving zero deltas
        // for that event.
        if (currentPoints.isUnset()) {
            startPoints.set(x, y, x2, y2);
        }
        currentPoints.set(x, y, x2, y2);

        // Sums both fingers' shifts, which is twice the midpoint shift: both fingers moving 5 px
        // right give dx 10.
        float dx = currentPoints.fromX - startPoints.fromX + currentPoints.toX - startPoints.toX;
        float dy = currentPoints.fromY - startPoints.fromY + currentPoints.toY - startPoints.toY;
        // Change of the vector between the fingers, i.e. pinch or rotation.
        float rx = currentPoints.toX - currentPoints.fromX - (startPoints.toX - startPoints.fromX);
        float ry = currentPoints.toY - currentPoints.fromY - (startPoints.toY - startPoints.fromY);
        if ((Math.abs(dx) >= 2 && Math.abs(dy) >= 2) || Math.abs(rx) >= 2 || Math.abs(ry) >= 2) {
            // dR is the change in finger spacing and dD the rotation in degrees, both measured
            // since the last applied step.
            float dR = currentPoints.getDistance() - startPoints.getDistance();
            float dD = currentPoints.getAngleDelta(startPoints);
            LogUtil.log("BlurMaskView", " dx " + dx + " dy " + dy +
                    " dR " + dR + " dD " + dD);
            shaderBuilder.applyGesture(dx, dy, dR, dD);
            // Re-anchoring after each applied step makes every applyGesture call incremental.
            startPoints.set(x, y, x2, y2);
        }
    }

    public void setOnTouchUpListener(TouchUpListener listener) {
        touchUpListener = listener;
    }

    private class TouchPoints {
        float fromX = -1, fromY = -1, toX = -1, toY = -1;

        void set(float fromX, float fromY,
                      float toX, float toY) {
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        float getDistance() {
            float dx = toX - fromX;
            float dy = toY - fromY;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Angle of the from-to vector in degrees within [0, 360): asin of |dy|/r gives 0 to 90,
         * then the quadrant is adjusted; dx -1, dy 1 gives 45 and then 135. Screen y grows
         * downward.
         */
        float getAngle() {
            float dx = toX - fromX;
            float dy = toY - fromY;
            float r = (float) Math.sqrt(dx * dx + dy * dy);
            // Coincident points have no direction and give 0.
            if (r == 0) {
                return 0f;
            }
            double degreeFactor = 180.0 / Math.PI;
            float angle = (float) (Math.asin(Math.abs(dy) / r) * degreeFactor);
            if (dx <= 0 && dy > 0) {
                angle = 180 - angle;
            }
            if (dx <= 0 && dy < 0) {
                angle = angle + 180f;
            }
            if (dx > 0 && dy < 0) {
                angle = 360 - angle;
            }
            return angle;
        }

        /**
         * The difference is wrapped into [0, 360): current 10 and old 350 give 20, while current
         * 350 and old 10 give 340 instead of -20.
         */
        float getAngleDelta(TouchPoints oldCoord) {
            float previousAngle = getAngle();
            float swingAngle = oldCoord.getAngle();
            float realAngle = previousAngle - swingAngle;
            if (previousAngle < swingAngle) {
                realAngle = 360f + (previousAngle - swingAngle);
            }
            return realAngle;
        }

        boolean isUnset() {
            // -1 is the unset marker used by reset and by the field defaults.
            return fromX == -1 || fromY == -1 || toX == -1 || toY == -1;
        }

        void reset() {
            toX = toY = -1;
            fromX = fromY = -1;
        }

        @Override
        public String toString() {
            return "from(" + fromX + ", " + fromY + "), " +
                    "to(" + toX + ", " + toY + ")";
        }
    }

    public Bitmap renderMask() {
        // Needs initMask to have run and a non-zero size from setBitmapSize, since createBitmap
        // rejects zero sizes.
        Bitmap mask = Bitmap.createBitmap(originalWidth, originalHeight,
                Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(mask);
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Maps view space to image space: with the initMask example, scale is 4000/1080 ≈ 3.70, dx
        // 0 and dy -(7111 - 3000)/2 = -2055.5, which shifts the area above the image out of the
        // bitmap.
        float scale = scaledWidth * 1.0f / viewWidth;
        float dx = -(scaledWidth - originalWidth) * 1.0f / 2;
        float dy = -(scaledHeight - originalHeight) * 1.0f / 2;
        Shader[] shaders = shaderBuilder.getScaledShaders(scale, dx, dy);
        for (int i = 0; i < shaders.length; i++) {
            bitmapPaint.setShader(shaders[i]);
            maskCanvas.drawRect(0, 0, originalWidth, originalHeight, bitmapPaint);
        }
        return mask;
    }

    private void animateTo(int duration, float... values) {
        if (animator == null) {
            animator = new ValueAnimator();
        }
        // When animating is set, the running animation is cancelled and its listeners removed
        // before the shared animator is restarted.
        if (animating) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animating = false;
        }

        // A duration of 0 maps to 500 ms, so the touch-down and touch-up calls still animate.
        int dur = duration == 0 ? 500 : duration;
        animator.setFloatValues(values);
        animator.setDuration(dur);
        animator.addUpdateListener(new BlurAnimationListener(this));
        animator.start();
    }

    /**
     * onMaskChanged receives null when the blur type is 0, otherwise a new bitmap of the original
     * image size.
     */
    public interface TouchUpListener {
        void onTouchDown();
        void onMaskChanged(Bitmap bitmap);
    }
}
