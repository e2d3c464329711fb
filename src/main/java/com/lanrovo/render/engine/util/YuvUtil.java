package com.lanrovo.render.engine.util;

import android.graphics.Bitmap;

/** NV21 helpers: to an ARGB bitmap, and padding each row to a width divisible by 4. */
public final class YuvUtil {
    private YuvUtil() {
    }

    /**
     * Expects width*height Y bytes followed by interleaved V,U pairs. Each pair covers two columns
     * of two rows.
     */
    public static Bitmap dumpNv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Rows j and j+1 share one chroma row, because j >> 1 is the same for both.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // Y values below 16 are treated as 0.
                int y = Math.max(0, (0xff & nv21[j * width + i]) - 16);
                // A new V,U pair is read on even columns only. Once the buffer runs short, the
                // last pair read is kept.
                if ((i & 1) == 0 && uvp + 1 < nv21.length) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each channel keeps bits 10..17 of its clamped value: red moves to bits 16..23,
                // green to 8..15 and blue to 0..7. Alpha is always opaque.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // 262143 is 2^18 - 1, the largest value whose bits 10..17 still fit in one byte.
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    /**
     * Rounds the row width up to a multiple of 4, with padding bytes left 0. For example, 638x480
     * becomes 640x480 in a 460800-byte array. The source must hold height*3/2 rows of width bytes.
     */
    public static byte[] nv21Align4(byte[] nv21, int width, int height) {
        int aligned = (width + 3) / 4 * 4;
        byte[] out = new byte[aligned * height * 3 / 2];
        for (int row = 0; row < height * 3 / 2; row++) {
            System.arraycopy(nv21, row * width, out, row * aligned, width);
        }
        return out;
    }
}
