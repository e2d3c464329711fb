/*
 * Reads frames like the byte-buffer reader, but the MediaCodec decoder writes its output into a
 * SurfaceTexture instead of byte arrays. startReading creates a detached SurfaceTexture whose
 * frame-available callback signals frameSignal, gives it to the decoder, and starts a
 * GlRenderThread unless deferInit is set. prepareTexture attaches the SurfaceTexture to a freshly
 * generated GL texture, and stopTexture detaches it, deletes the texture and resets the filter.
 * release stops reading, then shuts down the renderer, the filter, the decoder and the
 * SurfaceTexture.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.filter.GlFilter;
import com.cydelor.codecsdk.base.monitor.DecodeMonitor;
import com.cydelor.codecsdk.base.sync.FrameLock;
import com.cydelor.codecsdk.mediacodec.decode.MediaCodecVideoDecoder;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.thread.GlRenderThread;

final class TextureFrameReader extends MediaCodecReader {
    /**
     * Starts at 0 and is signalled from onFrameAvailable each time the decoder produces a frame on
     * the SurfaceTexture.
     */
    private FrameLock frameSignal = new FrameLock(0);
    private GlRenderThread glRenderer;
    private GlFilter glFilter;
    private SurfaceTextureWrapper textureHolder;

    TextureFrameReader(Context context, int cacheMinSize) {
        super(context, cacheMinSize);
        decodeThread = DecodeMonitor.create("Decode-MediaCodec");
        decodeThread.attach(this);
        decodeThread.setTag("reader-T");
    }

    private void createRenderer() {
        glRenderer = new GlRenderThread();
        glRenderer.startThread();
    }

    private void createSurfaceTexture() {
        SurfaceTexture frameTexture = new SurfaceTexture(0);
        // It is detached right away so that prepareTexture can later attach it to a texture it
        // generates.
        frameTexture.detachFromGLContext();
        textureHolder = new SurfaceTextureWrapper();
        textureHolder.setSurfaceTexture(frameTexture);
        frameTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                signalFrame();
            }
        });
    }

    private void signalFrame() {
        if (frameSignal != null) {
            frameSignal.signal();
        }
    }

    @Override
    public void release() {
        stopReading();

        if (glRenderer != null) {
            glRenderer.shutdown();
            glRenderer = null;
        }

        if (glFilter != null) {
            glFilter.release();
            glFilter = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (textureHolder != null) {
            if (textureHolder.texture != null) {
                // Only the SurfaceTexture is released here; the GL texture name is freed in
                // stopTexture.
                textureHolder.texture.release();
            }
            textureHolder = null;
        }
        clearTimestamps();
        resetReader();

        decoding = false;
        LogUtils.info("VideoFrameReaderT", "lifecycle-VideoFrameReaderT-release");
    }

    @Override
    public void prepareTexture() {
        // Does nothing without a holder or when a texture is already attached, so a second call
        // keeps the first texture.
        if (textureHolder == null || textureHolder.getTextureId() != 0) {
            return;
        }
        textureHolder.generateTexture();
        textureHolder.attachToGlContext();
    }


    @Override
    public void stopTexture() {
        if (textureHolder != null) {
            // The SurfaceTexture is detached before its texture is deleted.
            textureHolder.detachFromGlContext();
            textureHolder.releaseTexture();
        }
        if (glFilter != null) {
            glFilter.reset();
        }
    }

    @Override
    public void startReading(Uri videoUri) {
        if (decoding) {
            LogUtils.error("VideoFrameReaderT", "can not re-start when decoding");
            return;
        }

        cancelled = false;
        decoding = true;

        // The SurfaceTexture must exist before the decoder is created, because it is handed to the
        // decoder next.
        createSurfaceTexture();
        extractor = MediaCodecVideoDecoder.create(context);
        extractor.setSurfaceTexture(textureHolder.texture);
        extractor.setDataSource(videoUri);
        videoInfo = extractor.getVideoInfo();
        onVideoInfoReady();
        if (!extractor.isValid()) {
            // An invalid source reports error 103, and setup still continues to the codec step.
            notifyError(
                    103, ErrorMessages.getMessage(103));
        }
        onExtractorReady();
        try {
            extractor.createCodec();
        } catch (MediaCodecConfigException e) {
            notifyError(
                    104, ErrorMessages.getMessage(104));
        }
        // With deferInit set, no render thread is started here.
        if(!deferInit){
            createRenderer();
        }
    }
}
