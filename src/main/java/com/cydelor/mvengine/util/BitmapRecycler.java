package com.cydelor.mvengine.util;

import android.graphics.Bitmap;

/**
 * Frees a bitmap unless it is null or already freed.
 */
public class BitmapRecycler {
    public static void recycle(Bitmap bitmap) {
        // Checking isRecycled first makes repeated calls with the same bitmap harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
