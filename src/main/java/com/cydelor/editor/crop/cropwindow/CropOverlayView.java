package com.cydelor.editor.crop.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.crop.cropwindow.handle.Handle;
import com.cydelor.editor.crop.math.CropHandleUtil;

/**
 * The crop window drawn over the image: the area outside it is dimmed, and its corners, edges and
 * centre can be dragged inside the image's rect, keeping the aspect ratio when it is fixed and
 * never going below a minimum side.
 */
public class CropOverlayView extends View {

    /** Shared by all windows: CropHandleUtil reads it for hit-testing. */
    private static boolean fixedAspectRatio = false;

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** 0 never shows the guidelines, 1 while a handle is held, 2 always. */
    private int guidelines = 1;
    private final RectF window = new RectF();
    private Rect bitmapRect = null;
    private Handle pressedHandle = null;
    private Pair<Float, Float> touchOffset = null;
    private final float touchRadius;
    private final float minLength;
    private final float borderSize;
    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private final Paint cornerPaint = new Paint();
    private final Paint surroundingPaint = new Paint();

    public CropOverlayView(Context context) {
        super(context);
        touchRadius = CropHandleUtil.getHandleTouchRadius(context);
        // Each side of the window stays at least two touch radii long.
        minLength = 2 * touchRadius;
        borderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(1);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        // Corner marks are twice the border's width, so they stand out over it.
        cornerPaint.setStrokeWidth(2 * borderSize);
        cornerPaint.setColor(Color.WHITE);
        surroundingPaint.setColor(Color.argb(176, 0, 0, 0));
    }

    public static boolean isFixedAspectRatio() {
        return fixedAspectRatio;
    }

    public float getBorderSize() {
        return borderSize;
    }

    /** The image's rect in this view; the window starts over again inside it. */
    public void setBitmapRect(Rect rect) {
        bitmapRect = rect;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        // The flag is static, so this changes every overlay, not just this one.
        fixedAspectRatio = fixed;
        resetWindow();
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        resetWindow();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The crop window in this view's pixels. */
    public RectF getCropWindow() {
        return new RectF(window);
    }

    /** The whole image when free, else the largest window of the ratio, centred. */
    private void resetWindow() {
        if (bitmapRect == null) {
            return;
        }
        window.set(bitmapRect);
        if (fixedAspectRatio) {
            // Example: a 1000x600 rect at 1:1 first gives h 1000, too tall, so h becomes 600 and w
            // 600, centred.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float w = bitmapRect.width();
            float h = w / ratio;
            if (h > bitmapRect.height()) {
                h = bitmapRect.height();
                w = h * ratio;
            }
            window.set(bitmapRect.exactCenterX() - w / 2, bitmapRect.exactCenterY() - h / 2,
                    bitmapRect.exactCenterX() + w / 2, bitmapRect.exactCenterY() + h / 2);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a bitmap rect is set there is no window to grab.
        if (!isEnabled() || bitmapRect == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = CropHandleUtil.getTouchedHandle(x, y, window.left, window.top, window.right, window.bottom, touchRadius);
                if (pressedHandle == null) {
                    // With no handle under the finger, false lets the touch go to the views below,
                    // and the rest of the gesture is not delivered here.
                    return false;
                }
                touchOffset = CropHandleUtil.getHandleDelta(pressedHandle, x, y, window.left, window.top, window.right, window.bottom);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null) {
                    return false;
                }
                // The offset from ACTION_DOWN keeps the grabbed part where it was relative to the
                // finger, so it does not jump to it.
                moveHandle(pressedHandle, x + touchOffset.first, y + touchOffset.second);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedHandle == null) {
                    return false;
                }
                // Releasing ends the drag and redraws, which hides the guidelines in mode 1.
                pressedHandle = null;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /** Moves the grabbed part to (x, y): the edge or corner itself, or the window's centre. */
    private void moveHandle(Handle handle, float x, float y) {
        float l = window.left;
        float t = window.top;
        float r = window.right;
        float b = window.bottom;
        if (handle == Handle.CENTER) {
            // dx and dy are clamped so the window moves as far as it can yet stays inside
            // bitmapRect.
            float dx = clamp(x - window.centerX(), bitmapRect.left - l, bitmapRect.right - r);
            float dy = clamp(y - window.centerY(), bitmapRect.top - t, bitmapRect.bottom - b);
            window.offset(dx, dy);
            return;
        }
        boolean movesLeft = handle == Handle.LEFT || handle == Handle.TOP_LEFT || handle == Handle.BOTTOM_LEFT;
        boolean movesRight = handle == Handle.RIGHT || handle == Handle.TOP_RIGHT || handle == Handle.BOTTOM_RIGHT;
        boolean movesTop = handle == Handle.TOP || handle == Handle.TOP_LEFT || handle == Handle.TOP_RIGHT;
        boolean movesBottom = handle == Handle.BOTTOM || handle == Handle.BOTTOM_LEFT || handle == Handle.BOTTOM_RIGHT;
        if (!fixedAspectRatio) {
            // Each edge stops at the image border and at minLength from the opposite edge. Right
            // and bottom use the already updated l and t.
            if (movesLeft) {
                l = clamp(x, bitmapRect.left, r - minLength);
            }
            if (movesRight) {
                r = clamp(x, l + minLength, bitmapRect.right);
            }
            if (movesTop) {
                t = clamp(y, bitmapRect.top, b - minLength);
            }
            if (movesBottom) {
                b = clamp(y, t + minLength, bitmapRect.bottom);
            }
            window.set(l, t, r, b);
            return;
        }
        // The opposite edge stays put; on an axis the handle does not move, the window stays
        // centred and grows both ways.
        float ratio = (float) aspectRatioX / aspectRatioY;
        float anchorX = movesLeft ? r : movesRight ? l : window.centerX();
        float anchorY = movesTop ? b : movesBottom ? t : window.centerY();
        float roomX = movesLeft ? anchorX - bitmapRect.left : movesRight ? bitmapRect.right - anchorX
                : 2 * Math.min(anchorX - bitmapRect.left, bitmapRect.right - anchorX);
        float roomY = movesTop ? anchorY - bitmapRect.top : movesBottom ? bitmapRect.bottom - anchorY
                : 2 * Math.min(anchorY - bitmapRect.top, bitmapRect.bottom - anchorY);
        // Corners size by x alone. Top and bottom edges turn the height into a width through the
        // ratio.
        float w = movesLeft ? anchorX - x : movesRight ? x - anchorX : (movesTop ? anchorY - y : y - anchorY) * ratio;
        float maxW = Math.min(roomX, roomY * ratio);
        // The floor keeps both sides at least minLength, since the height is w / ratio. It is
        // capped at maxW, so the window always fits.
        float minW = Math.min(Math.max(minLength, minLength * ratio), maxW);
        // Example: image 0..1000 x 0..800, ratio 1, window 100..500 both ways, BOTTOM_RIGHT
        // dragged to x 700. The anchor is (100, 100), the room 900 and 700, and w is 600, so the
        // window becomes 100..700.
        w = clamp(w, minW, maxW);
        float h = w / ratio;
        l = movesLeft ? anchorX - w : movesRight ? anchorX : anchorX - w / 2;
        t = movesTop ? anchorY - h : movesBottom ? anchorY : anchorY - h / 2;
        window.set(l, t, l + w, t + h);
    }

    private static float clamp(float value, float min, float max) {
        // When min exceeds max, min wins.
        return Math.max(min, Math.min(value, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect == null) {
            return;
        }
        // The four bands around the window do not overlap, so the dimming never doubles. The top
        // and bottom bands span the full width.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, window.top, surroundingPaint);
        canvas.drawRect(bitmapRect.left, window.bottom, bitmapRect.right, bitmapRect.bottom, surroundingPaint);
        canvas.drawRect(bitmapRect.left, window.top, window.left, window.bottom, surroundingPaint);
        canvas.drawRect(window.right, window.top, bitmapRect.right, window.bottom, surroundingPaint);
        if (guidelines == 2 || (guidelines == 1 && pressedHandle != null)) {
            for (int i = 1; i < 3; i++) {
                // Lines sit at one and two thirds of each side.
                float gx = window.left + window.width() * i / 3;
                float gy = window.top + window.height() * i / 3;
                canvas.drawLine(gx, window.top, gx, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, gy, window.right, gy, guidelinePaint);
            }
        }
        canvas.drawRect(window, borderPaint);
        // Corner marks are two thirds of a touch radius long and point inward along both edges.
        float corner = touchRadius * 2 / 3;
        float[] xs = {window.left, window.right};
        float[] ys = {window.top, window.bottom};
        for (float cx : xs) {
            for (float cy : ys) {
                float dx = cx == window.left ? corner : -corner;
                float dy = cy == window.top ? corner : -corner;
                canvas.drawLine(cx, cy, cx + dx, cy, cornerPaint);
                canvas.drawLine(cx, cy, cx, cy + dy, cornerPaint);
            }
        }
    }
}
