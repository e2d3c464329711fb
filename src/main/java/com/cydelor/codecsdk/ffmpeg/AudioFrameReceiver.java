/*
 * Double buffer for decoded audio frames: two byte arrays of the size given to initAudioFrame, one
 * back buffer and one front buffer, exchanged by swapBuffer. The back index flips between 0 and 1,
 * and hasBuffer turns true on the first swap.
 */
package com.cydelor.codecsdk.ffmpeg;

import com.cydelor.common.utils.LogUtils;

public final class AudioFrameReceiver {

    private static final String TAG = "AudioFrameReceiver";    //$NON-NLS-1$

    private byte[][] buffers;
    private int currentBackBufferIndex = 0;
    private boolean hasBuffer = false;
    private boolean hasDestroy = false;

    public void destroy() {
        if (!hasBuffer) {
            return;
        }

        hasDestroy = true;
        for (byte[] buffer : buffers) {
        }
    }

    byte[] getBackBuffer() {
        return buffers[currentBackBufferIndex];
    }

    byte[] getBackDirectBuffer() {
        // After destroy this returns null instead of the back buffer.
        if (hasDestroy) {
            return null;
        }
        return buffers[currentBackBufferIndex];
    }

    public final byte[] getCurrentFrontBuffer() {
        // The front buffer is always the other slot, e.g. back index 0 gives front index 1.
        int index = 1 - currentBackBufferIndex;
        return buffers[index];
    }

    public final boolean hasBuffer() {
        return hasBuffer;
    }

    public void initAudioFrame(int buffsize) {
        buffers = new byte[2][];
        buffers[0] = new byte[buffsize];
        buffers[1] = new byte[buffsize];
    }

    void swapBuffer() {
        LogUtils.error(TAG, "decode swapBuffer");
        currentBackBufferIndex = 1 - currentBackBufferIndex;
        hasBuffer = true;
    }
}
