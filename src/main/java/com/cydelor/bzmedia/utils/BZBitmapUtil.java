package com.cydelor.bzmedia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers of the media library.
 */
public class BZBitmapUtil {

    /**
     * Scales the bitmap to cover width x height and cuts the overflow equally from both sides.
     */
    public static Bitmap centerCutBitmap(Bitmap src, int width, int height) {
        // A null source or a non-positive size returns the source itself, not a copy.
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        // The larger ratio makes the source cover the target. Example: 1000x500 into 200x200 gives
        // scale 0.4, a 500x500 crop, left 250, top 0.
        float scale = Math.max(width * 1f / src.getWidth(), height * 1f / src.getHeight());
        int cutWidth = Math.round(width / scale);
        int cutHeight = Math.round(height / scale);
        int left = (src.getWidth() - cutWidth) / 2;
        int top = (src.getHeight() - cutHeight) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, new Rect(left, top, left + cutWidth, top + cutHeight),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
