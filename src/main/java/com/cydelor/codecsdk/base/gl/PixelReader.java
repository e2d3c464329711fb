/*
 * Copies a texture back into CPU memory. readPixels draws the texture through an
 * ExternalTextureFilter into an offscreen FrameBuffer and pulls the pixels out with glReadPixels;
 * readBytes then converts that int array to bytes with ImageConverter. Both dimensions are rounded
 * down to multiples of 8 before reading. The filter, framebuffer and pixel buffers are created
 * lazily on first use and then reused, so calls must run on a thread with the same current GL
 * context.
 */
package com.cydelor.codecsdk.base.gl;

import android.opengl.GLES20;

import com.cydelor.codecsdk.base.util.ImageConverter;
import com.cydelor.opengllib.filter.ExternalTextureFilter;
import com.cydelor.opengllib.framebuffer.FrameBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PixelReader {
    private class PixelBuffer {
        int[] pixels;
        ByteBuffer buffer;

        void clear() {
            buffer = null;
            pixels = null;
        }

        /**
         * Buffers are sized on the first call and reused; releaseBuffer drops them so the next
         * read allocates for its own dimensions.
         */
        int[] read(int width, int height) {
            if (buffer == null) {
                buffer = ByteBuffer.allocateDirect(width * height * 4);
                // With little-endian order, each RGBA pixel reads as one int with R in the low
                // byte and A in the high byte.
                buffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            if (pixels == null) {
                pixels = new int[width * height];
            }

            ((Buffer) buffer).rewind();
            // An RGBA row is 4*width bytes, so alignment 4 never adds row padding.
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            ((Buffer) buffer).rewind();
            buffer.asIntBuffer().get(pixels);

            return pixels;
        }
    }

    private ExternalTextureFilter drawer;
    private PixelBuffer buffer;
    private FrameBuffer renderer;

    public void releaseBuffer() {
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
    }

    public byte[] readBytes(int textureId, int imageWidth, int imageHeight) {
        int[] pixels = readPixels(textureId, imageWidth, imageHeight);
        // Same rounding as readPixels, so the converter's dimensions match the array length; e.g.
        // 1079x1920 becomes 1072x1920.
        int width = (imageWidth / 8) * 8;
        int height = (imageHeight / 8) * 8;
        if (pixels != null) {
            return ImageConverter.pixelsToBytes(pixels, width, height);
        } else {
            return null;
        }
    }

    public int[] readPixels(int textureId, int imageWidth, int imageHeight) {
        // Non-positive texture ids return null without touching GL state.
        if (textureId <= 0) {
            return null;
        }

        // The framebuffer keeps the size given on the first call.
        if (renderer == null) {
            renderer = new FrameBuffer();
            renderer.create(imageWidth, imageHeight);
        }
        if (drawer == null) {
            drawer = new ExternalTextureFilter();
            drawer.init();
        }
        renderer.bind();
        // Clearing to transparent black leaves zeros wherever the draw does not cover.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, imageWidth, imageHeight);

        drawer.setTextureId(textureId);
        drawer.draw();

        if (buffer == null) {
            buffer = new PixelBuffer();
        }

        // read back only dimensions aligned down to a multiple of 8
        int width = (imageWidth / 8) * 8;
        int height = (imageHeight / 8) * 8;
        return buffer.read(width, height);
    }

    /**
     * Frees only the GL objects; the CPU-side pixel buffers stay until releaseBuffer.
     */
    public void release() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
