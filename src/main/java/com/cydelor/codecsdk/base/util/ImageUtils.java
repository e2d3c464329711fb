package com.cydelor.codecsdk.base.util;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * YUV_420_888 Image planes to packed bytes.
 */
public final class ImageUtils {

    /**
     * Y plane, then U and V interleaved as V,U (NV21), honouring row and pixel strides.
     */
    public static byte[] getImageData(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        // Chroma is sized from width/2 and height/2 rounded down, so for odd sizes the last chroma
        // column and row are not copied.
        byte[] data = new byte[width * height * 3 / 2];
        copyPlane(planes[0], width, height, data, 0, 1);
        // With fewer than three planes, only luma is filled and the chroma bytes stay 0.
        if (planes.length > 2) {
            // The V plane (index 2) fills even chroma offsets and U fills odd ones, which gives
            // NV21's V,U order.
            copyPlane(planes[2], width / 2, height / 2, data, width * height, 2);
            copyPlane(planes[1], width / 2, height / 2, data, width * height + 1, 2);
        }
        return data;
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int outStep) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int pos = offset;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Strides are in bytes, so row padding and interleaved chroma are stepped over.
                // For example, pixelStride 2 reads every other byte.
                int index = row * rowStride + col * pixelStride;
                // Out-of-range bytes are skipped and left at 0, but pos still advances so later
                // bytes stay aligned.
                if (index < buffer.limit() && pos < out.length) {
                    out[pos] = buffer.get(index);
                }
                pos += outStep;
            }
        }
    }

    /**
     * Data already in NV21 order (isNv21) is returned as is; otherwise the chroma pairs are
     * swapped (NV12 to NV21).
     */
    public static byte[] toNv21(byte[] yuv, int width, int height, boolean isNv21) {
        // Null or already-NV21 input comes back as the same array, not a copy.
        if (yuv == null || isNv21) {
            return yuv;
        }
        byte[] out = yuv.clone();
        int frameSize = width * height;
        // Swaps each byte pair after the luma. For 4x2, chroma bytes 8,9,10,11 become 9,8,11,10.
        for (int i = frameSize; i + 1 < out.length; i += 2) {
            out[i] = yuv[i + 1];
            out[i + 1] = yuv[i];
        }
        return out;
    }
}
