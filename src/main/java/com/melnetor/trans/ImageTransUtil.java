package com.melnetor.trans;

import android.graphics.Bitmap;

/** Bitmap to NV21 (BT.601), for the even width and height the output array is sized for. */
public final class ImageTransUtil {
    private ImageTransUtil() {
    }

    public static void compressBitmapToNv21(Bitmap bitmap, byte[] nv21) {
        // An odd last column or row is dropped. nv21 needs width * height * 3 / 2 bytes, so 4x2
        // needs 8 Y bytes plus 2 VU pairs, 12 in all.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int uv = width * height;
        // White (255, 255, 255) gives Y = (56228 >> 8) + 16 = 235 and V = U = 128.
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                // Chroma comes from the top-left pixel of each 2x2 block, written V then U as NV21
                // orders it.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    nv21[uv++] = (byte) Math.max(0, Math.min(255, v));
                    nv21[uv++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
    }
}
