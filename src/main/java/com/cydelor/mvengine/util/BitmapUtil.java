package com.cydelor.mvengine.util;

import android.graphics.Bitmap;

/**
 * Checks and frees bitmaps the player hands around.
 */
public class BitmapUtil {
    public static boolean isValid(Bitmap bitmap) {
        // A zero-sized bitmap counts as invalid, as do null and recycled ones.
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycle(Bitmap bitmap) {
        BitmapRecycler.recycle(bitmap);
    }
}
