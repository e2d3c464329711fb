package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a bitmap and saves the result.
 */
public class ImageUtil {

    /**
     * Cuts rect (in src pixels, kept inside src) out of src; null when nothing is left.
     */
    public static Bitmap cropBitmap(Bitmap src, RectF rect) {
        // Example: rect (10.4, 20.6, 110.5, 220.2) gives left 10, top 21, width 101 and height
        // 199.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.min(src.getWidth(), Math.round(rect.right)) - left;
        int height = Math.min(src.getHeight(), Math.round(rect.bottom)) - top;
        // A rect wholly outside src, or of zero size, leaves nothing to cut.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(src, left, top, width, height);
    }

    /**
     * Saves bmp in the named Bitmap.CompressFormat (JPEG when null) under the app's crop folder and
     * returns the file's path, or null when it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bmp, String format, int quality) {
        // Any name other than a CompressFormat constant throws IllegalArgumentException.
        Bitmap.CompressFormat compressFormat = format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format);
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        // The extension is the format's name in lower case, such as ".jpeg". Two saves in one
        // millisecond share a file.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + "." + compressFormat.name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bmp.compress(compressFormat, quality, out)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            LogUtils.e("ImageUtil", "save failed: " + e);
        }
        return null;
    }
}
