/*
 * Computes where a bitmap sits when fitted inside a view with its aspect ratio kept, centred and
 * inset by a border, in view pixels. Both public methods feed the same fitting routine, one from
 * raw sizes and one from a Bitmap and a View.
 */
package com.cydelor.editor.crop.math;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * 返回真实的图片Rect
 */
public class CropRectUtil {

    public static Rect computeCropRect(int bmpWidth, int bmpHeight, int vWidth, int vHeight, float borderSize) {
        return computeFittedRect(bmpWidth, bmpHeight, vWidth, vHeight, borderSize);
    }

    public static Rect computeCropRectForViews(Bitmap bitmap, View view, float borderSize) {
        return computeFittedRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight(), borderSize);
    }

    private static Rect computeFittedRect(int bmpWidth, int bmpHeight, int vWidth, int vHeight, float borderSize) {
        double w;
        double h;
        // A ratio is infinity when the view is not smaller on that axis, so that axis does not
        // force shrinking; otherwise the smaller ratio picks the axis that fills the view.
        double widthRatio = vWidth < bmpWidth ? ((double) vWidth) / ((double) bmpWidth) : Double.POSITIVE_INFINITY;
        double heightRatio = vHeight < bmpHeight ? ((double) vHeight) / ((double) bmpHeight) : Double.POSITIVE_INFINITY;
        if (widthRatio == Double.POSITIVE_INFINITY && heightRatio == Double.POSITIVE_INFINITY) {
            // When the bitmap fits both ways it is scaled up to the axis that fills first, using
            // integer division that truncates. For example, a 100x50 bitmap in a 400x300 view
            // compares 4 with 6 and gets w 400, h 200.
            if (((double) vWidth) / ((double) bmpWidth) <= ((double) vHeight) / ((double) bmpHeight)) {
                w = (double) vWidth;
                h = (double) (bmpHeight * vWidth / bmpWidth);
            } else {
                w = (double) (bmpWidth * vHeight / bmpHeight);
                h = (double) vHeight;
            }
        } else if (widthRatio <= heightRatio) {
            w = ((double) vWidth);
            h = (((double) vWidth) * ((double) bmpHeight)) / ((double) bmpWidth);
        } else {
            w = (((double) vHeight) * ((double) bmpWidth)) / ((double) bmpHeight);
            h = ((double) vHeight);
        }
        int left;
        int top;
        // Three border widths come off the filled axis and the other axis is rescaled to keep the
        // ratio. Continuing with border 2: border 6, left 3, w 394, h 197, top round(51.5) = 52,
        // giving Rect(3, 52, 397, 249).
        if (w == ((double) vWidth)) {
            float border = 3.0f * borderSize;
            left = (int) (border / 2.0f);
            w -= (double) border;
            h = (h * w) / ((double) vWidth);
            top = (int) Math.round((((double) vHeight) - h) / 2.0d);
        } else if (h == ((double) vHeight)) {
            float border = 3.0f * borderSize;
            h -= (double) border;
            w = (w * h) / ((double) vHeight);
            left = (int) Math.round((((double) vWidth) - w) / 2.0d);
            top = (int) (border / 2.0f);
        } else {
            // If neither axis matches the view exactly, the rectangle is only centred, with no
            // border inset.
            left = (int) Math.round((((double) vWidth) - w) / 2.0d);
            top = (int) Math.round((((double) vHeight) - h) / 2.0d);
        }
        return new Rect(left, top, (int) Math.ceil(w) + left, (int) Math.ceil(h) + top);
    }
}
