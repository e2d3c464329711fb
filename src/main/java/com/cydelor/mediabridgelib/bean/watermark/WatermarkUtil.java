package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/** Places a watermark in the bottom-right corner of a frame, at a quarter of its width. */
public final class WatermarkUtil {
    private WatermarkUtil() {
    }

    public static Matrix getFilterWatermarkMatrix(Resources res, Watermark watermark, Rect frame) {
        Matrix m = new Matrix();
        Bitmap image = watermark.getImage(res);
        // A missing or zero-width image leaves the identity matrix and avoids a division by zero.
        if (image == null || image.getWidth() == 0) {
            return m;
        }
        float scale = frame.width() / 4f / image.getWidth();
        m.postScale(scale, scale);
        // Example: frame 0..1080 x 0..1920 and image 200x100 give scale 1.35, size 270x135, moved
        // to (810, 1785). The translation follows the scaling, so it is in frame pixels.
        m.postTranslate(frame.right - image.getWidth() * scale, frame.bottom - image.getHeight() * scale);
        return m;
    }
}
