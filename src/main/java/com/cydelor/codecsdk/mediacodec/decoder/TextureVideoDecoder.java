/*
 * Decodes video with MediaCodec into a SurfaceTexture and reports each result as one VideoFrame
 * that carries a GL texture id instead of pixel data. While state is 1, renderFrame releases the
 * codec buffer and then waits on frameSignal, which the SurfaceTexture's frame-available callback
 * signals for every frame after the first. It then stamps outputFrame and notifies the listener.
 * onStart and onStop attach and detach the SurfaceTexture on a generated texture, and
 * onFrameUpdate latches the newest image; all three act only while running. Decode messages go
 * through a HandlerQueue to handleDecodeMessage.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.monitor.DecodeMonitor;
import com.cydelor.codecsdk.base.sync.FrameLock;
import com.cydelor.codecsdk.base.thread.HandlerQueue;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;

/**
 * 使用 SurfaceTexture 的解码管线
 */
final class TextureVideoDecoder extends BaseVideoDecoder {

    /**
     * 第一帧不等待刷新
     */
    private volatile boolean firstFrame = true;
    /**
     * One frame object shared by every callback; renderFrame overwrites its size, pts, rotation
     * and texture id for each frame.
     */
    private final VideoFrame outputFrame = new VideoFrame(1, 1, 6);
    /**
     * Starts at 0; signalled by onFrameAvailable and by release, and awaited in renderFrame.
     */
    private final FrameLock frameSignal = new FrameLock(0);

    public TextureVideoDecoder(Context context) {
        super(context);
        decodeThread = DecodeMonitor.create("Decode-MediaCodec");
        decodeThread.attach(this);
        initSurface();
    }

    @Override
    public void onSyncModeChanged(boolean sync) {
        super.onSyncModeChanged(sync);
        decodeThread.setTag(syncMode ? "T-同步" : "T-异步");
    }

    @Override
    protected void initDecodeThread() {
        // hashCode is appended so that each decoder gets a distinctly named queue.
        String threadName = "Decode-MediaCodec" + "-" + hashCode();
        handlerThread = new HandlerQueue(threadName);
        handlerThread.setCallback(new HandlerQueue.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (null == msg) {
                    return;
                }
                handleDecodeMessage(msg);
            }
        });
    }

    private void attachFrameListener() {
        // The listener is installed only once per wrapper.
        if (decoderConfig.hasFrameListener()) {
            return;
        }

        SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // The first available frame does not signal, so renderFrame does not wait for it
                // to be refreshed.
                if (!firstFrame) {
                    // 在这个地方设置同步信号量
                    signalFrame();
                }
                firstFrame = false;
            }
        };
        decoderConfig.setFrameListener(frameAvailableListener);
    }

    private void initSurface() {
        // It is detached at once so that onStart can attach it to a texture generated on the GL
        // side.
        SurfaceTexture frameTexture = new SurfaceTexture(0);
        frameTexture.detachFromGLContext();
        decoderConfig = new SurfaceTextureWrapper();
        decoderConfig.setSurfaceTexture(frameTexture);
        attachFrameListener();
    }

    private void signalFrame() {
        if (frameSignal != null) {
            frameSignal.signal();
        }
    }

    private void releaseTexture() {
        // The SurfaceTexture is released only while running.
        if (running) {
            if (decoderConfig != null) {
                decoderConfig.release();
            }
        }
    }

    @Override
    public void release() {
        // The signal comes first, so that a renderFrame blocked in waitFrame wakes before the
        // texture goes away.
        signalFrame();
        releaseTexture();
        super.release();
    }

    @Override
    public void onStart() {
        if (running) {
            // A texture is generated only when none exists, so repeated onStart calls keep the
            // same id.
            if (decoderConfig != null && decoderConfig.textureId == 0) {
                decoderConfig.generateTexture();
                decoderConfig.attachToGlContext();
                outputFrame.setTextureId(decoderConfig.getTextureId());
            }
        }
    }

    @Override
    public void onStop() {
        if (running && decoderConfig != null) {
            decoderConfig.detachFromGlContext();
            decoderConfig.releaseTexture();
            // The id is cleared and the frame is marked invalid, so getFrameTimestamp returns -100
            // until the next frame.
            outputFrame.setTextureId(0);
            outputFrame.setValid(false);
        }
    }



    @Override
    public void onFrameUpdate() {
        if (running && decoderConfig != null) {
            decoderConfig.updateTexImage();
        }
    }
    @Override
    public VideoFrame getOutputFrame() {
        return outputFrame;
    }

    @Override
    protected long getFrameTimestamp() {
        VideoFrame readBuffer = outputFrame;
        if (readBuffer != null && readBuffer.isValid()) {
            return readBuffer.getPts();
        }
        // -100 signals that no valid frame is available.
        return -100L;
    }

    private void waitFrame(long timeout) {
        if (frameSignal != null) {
            frameSignal.await(timeout);
        }
    }

    @Override
    protected void renderFrame(OutputBuffer buffer) {
        // The buffer is released before any wait, and the wait below is for the SurfaceTexture's
        // frame-available signal.
        buffer.releaseBuffer(true);
        boolean isDecoding = state == 1;
        if (isDecoding) {
            // 等待 onFrameAvailable 的信号
            waitFrame(syncMode ? 250L : 40L);
        }
        outputFrame.setSize(videoInfo.width, videoInfo.height);
        outputFrame.setPts(buffer.getPts());
        outputFrame.setRotation(videoInfo.rotation);
        // This is 0 if onStart has not generated a texture yet.
        outputFrame.setTextureId(decoderConfig.getTextureId());
        outputFrame.setValid(true);
        // 回调
        if (null != listener) {
            listener.onFrameDecoded(TextureVideoDecoder.this, outputFrame);
        }
    }
}
