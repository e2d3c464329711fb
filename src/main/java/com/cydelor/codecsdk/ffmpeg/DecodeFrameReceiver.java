package com.cydelor.codecsdk.ffmpeg;

/**
 * Double buffer for NV21 video frames: the native side fills the back buffer and swapBuffer
 * makes it the front one that Java reads (the video twin of AudioFrameReceiver).
 */
public final class DecodeFrameReceiver {

    private byte[][] buffers;
    private int currentBackBufferIndex = 0;
    private boolean hasBuffer = false;
    private int width;
    private int height;

    public void initNV21Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        // Each buffer holds one NV21 frame: a Y plane of width * height plus interleaved VU of
        // half that. For example, 1280x720 gives 1,382,400 bytes per buffer.
        buffers = new byte[2][width * height * 3 / 2];
    }

    byte[] getBackBuffer() {
        return buffers[currentBackBufferIndex];
    }

    void swapBuffer() {
        // The index flips between 0 and 1, so the buffer just filled becomes the front one.
        currentBackBufferIndex = 1 - currentBackBufferIndex;
        hasBuffer = true;
    }

    public boolean hasBuffer() {
        return hasBuffer;
    }

    public byte[] getCurrentFrontBuffer() {
        // Read this only after hasBuffer(). Before the first swap it is buffer 1, which has never
        // been filled.
        return buffers[1 - currentBackBufferIndex];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void destroy() {
        // Both arrays stay allocated. hasBuffer reports false until the next swap.
        hasBuffer = false;
    }
}
