/*
 * Hit-testing and drag math for crop window handles. getTouchedHandle maps a touch point to the
 * handle it selects, normally using the 24 dp radius from getHandleTouchRadius. getHandleDelta
 * then gives the offset from that touch to the matching edge or corner, so a drag can keep the
 * grip point steady. Whether CropOverlayView reports a fixed aspect ratio changes when a touch
 * inside the window counts as a move.
 */
package com.cydelor.editor.crop.math;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.cydelor.editor.crop.cropwindow.CropOverlayView;
import com.cydelor.editor.crop.cropwindow.handle.Handle;

public class CropHandleUtil {

    private static boolean isFreeform() {
        return !CropOverlayView.isFixedAspectRatio();
    }

    /**
     * Returns null for a null handle. Otherwise it returns the offset from the touch to the
     * handle's edge, with the unaffected axis left at 0. For example, LEFT with imageLeft 100 and
     * touchX 110 gives (-10, 0), and CENTER measures to the window's midpoint.
     */
    public static Pair<Float, Float> getHandleDelta(Handle handle, float touchX, float touchY, float imageLeft, float imageTop, float imageRight, float imageBottom) {
        Pair<Float, Float> result = null;
        if (handle != null) {
            float deltaX = 0.0f;
            float deltaY = 0.0f;
            switch (handle) {
                case BOTTOM:
                    deltaY = imageBottom - touchY;
                    break;
                case BOTTOM_LEFT:
                    deltaX = imageLeft - touchX;
                    deltaY = imageBottom - touchY;
                    break;
                case BOTTOM_RIGHT:
                    deltaX = imageRight - touchX;
                    deltaY = imageBottom - touchY;
                    break;
                case CENTER:
                    deltaX = ((imageLeft + imageRight) / 2.0f) - touchX;
                    deltaY = ((imageTop + imageBottom) / 2.0f) - touchY;
                    break;
                case LEFT:
                    deltaX = imageLeft - touchX;
                    break;
                case RIGHT:
                    deltaX = imageRight - touchX;
                    break;
                case TOP:
                    deltaY = imageTop - touchY;
                    break;
                case TOP_LEFT:
                    deltaX = imageLeft - touchX;
                    deltaY = imageTop - touchY;
                    break;
                case TOP_RIGHT:
                    deltaX = imageRight - touchX;
                    deltaY = imageTop - touchY;
                    break;
            }
            result = new Pair<>(deltaX, deltaY);
        }
        return result;
    }

    public static float getHandleTouchRadius(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, context.getResources().getDisplayMetrics());
    }

    /**
     * The check order sets priority: corners first, then the interior in free-form mode, then
     * edges, then the interior with a fixed ratio. For a window from 100 to 300 on both axes with
     * radius 48, a touch at (110, 200) is not near any corner. In free-form it gives CENTER, which
     * moves the window; with a fixed ratio it gives LEFT, since |110-100| = 10 is within 48 and y
     * lies inside.
     */
    public static Handle getTouchedHandle(float touchX, float touchY, float left, float top, float right, float bottom, float touchRadius) {
        Handle result;
        if (isNearCorner(touchX, touchY, left, top, touchRadius)) {
            result = Handle.TOP_LEFT;
        } else if (isNearCorner(touchX, touchY, right, top, touchRadius)) {
            result = Handle.TOP_RIGHT;
        } else if (isNearCorner(touchX, touchY, left, bottom, touchRadius)) {
            result = Handle.BOTTOM_LEFT;
        } else if (isNearCorner(touchX, touchY, right, bottom, touchRadius)) {
            result = Handle.BOTTOM_RIGHT;
        } else if (isInside(touchX, touchY, left, top, right, bottom) && isFreeform()) {
            result = Handle.CENTER;
        } else if (isNearHorizontalEdge(touchX, touchY, left, right, top, touchRadius)) {
            result = Handle.TOP;
        } else if (isNearHorizontalEdge(touchX, touchY, left, right, bottom, touchRadius)) {
            result = Handle.BOTTOM;
        } else if (isNearVerticalEdge(touchX, touchY, left, top, bottom, touchRadius)) {
            result = Handle.LEFT;
        } else if (isNearVerticalEdge(touchX, touchY, right, top, bottom, touchRadius)) {
            result = Handle.RIGHT;
        } else if (isInside(touchX, touchY, left, top, right, bottom) && !isFreeform()) {
            result = Handle.CENTER;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The corner zone is a square twice the radius wide, not a circle: with radius 48, a touch 40
     * off on both axes still counts.
     */
    private static boolean isNearCorner(float x, float y, float cx, float cy, float radius) {
        float dx = Math.abs(x - cx);
        float dy = Math.abs(y - cy);
        return dx <= radius && dy <= radius;
    }

    private static boolean isNearHorizontalEdge(float touchX, float touchY, float left, float right, float yPos, float radius) {
        // Strict bounds exclude the end points, so touches beyond the left or right end fall
        // through to the corner checks or to no handle.
        boolean xInRange = touchX > left && touchX < right;
        if (xInRange && Math.abs(touchY - yPos) <= radius) {
            return true;
        }
        return false;
    }

    private static boolean isInside(float x, float y, float left, float top, float right, float bottom) {
        // Points exactly on the border count as outside.
        return x > left && x < right && y > top && y < bottom;
    }

    private static boolean isNearVerticalEdge(float touchX, float touchY, float xPos, float top, float bottom, float radius) {
        return Math.abs(touchX - xPos) <= radius && touchY > top && touchY < bottom;
    }
}
