package com.cydelor.bzmedia.glutils;

import android.opengl.GLES20;

import com.cydelor.opengllib.framebuffer.FrameBuffer;

/**
 * An offscreen framebuffer of a fixed size whose texture holds what was drawn while bound.
 * Made and used on a thread with a current GL context.
 */
public class FrameBufferUtil {
    private final FrameBuffer frameBuffer = new FrameBuffer();
    /**
     * Fixed at construction; BZMedia compares these to decide whether to make a new framebuffer.
     */
    private final int width;
    private final int height;

    public FrameBufferUtil(int width, int height) {
        this.width = width;
        this.height = height;
        frameBuffer.create(width, height);
    }

    public void bindFrameBuffer() {
        frameBuffer.bind();
    }

    public void unbindFrameBuffer() {
        // Binds the default framebuffer, not whatever was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getFrameBufferTextureID() {
        return frameBuffer.getTextureId();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        frameBuffer.release();
    }
}
