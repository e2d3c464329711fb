package com.cydelor.codecsdk.base.util;

/**
 * RGBA pixels as read by glReadPixels into ints (R in the low byte) to NV21.
 */
public final class ImageConverter {

    public static byte[] pixelsToBytes(int[] pixels, int width, int height) {
        int frameSize = width * height;
        byte[] nv21 = new byte[frameSize * 3 / 2];
        int uvIndex = frameSize;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = pixels[j * width + i];
                int r = p & 0xff;
                int g = (p >> 8) & 0xff;
                int b = (p >> 16) & 0xff;
                // BT.601 limited range. For example, white (255,255,255) gives Y=235 and black
                // gives Y=16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * width + i] = (byte) clamp(y);
                // One chroma pair per 2x2 block, taken from its top-left pixel and stored V before
                // U. The bound stops odd sizes from writing past the array.
                if ((j & 1) == 0 && (i & 1) == 0 && uvIndex + 1 < nv21.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    nv21[uvIndex++] = (byte) clamp(v);
                    nv21[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
