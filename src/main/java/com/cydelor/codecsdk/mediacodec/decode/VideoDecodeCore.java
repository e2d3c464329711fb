/*
 * Shared base for the two video decode cores: it owns a MediaSource, a BufferEnqueuer that feeds
 * codec input from that source, and a BufferDequeuer that holds decoded output buffers for
 * callers. Subclasses create the DecodeCore in their constructors and decide how input and output
 * are driven; this class routes frame access, pts ranges, format queries and surface binding to
 * those parts. A core is created through create or createDecoder, given a source with
 * setDataSource, then prepared and started before frames are taken, and released last.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.listener.CodecListener;
import com.cydelor.codecsdk.base.strategy.TimeRange;
import com.cydelor.codecsdk.mediacodec.buffer.BufferDequeuer;
import com.cydelor.codecsdk.mediacodec.buffer.BufferEnqueuer;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.codecsdk.mediacodec.decoder2.DecodeCore;
import com.cydelor.codecsdk.mediacodec.decode.video.source.MediaSource;

public abstract class VideoDecodeCore {
    protected final Context appContext;
    protected final MediaSource source;
    protected final BufferDequeuer frameQueue;
    protected final BufferEnqueuer inputFeeder;
    protected DecodeCore codec;
    protected DecodeListener listener;
    /**
     * Volatile so callback and looper threads see a release or a failed start.
     */
    protected volatile boolean released = false;
    protected volatile boolean started = false;
    protected Object glContext;
    /**
     * Decode steps run per refill by the sync core.
     */
    protected int frameBatch = 5;

    /**
     * Passed to MediaSource.setDataSource by the subclasses, so setMimePrefix must come before
     * setDataSource.
     */
    protected String mimePrefix = "video/";

    VideoDecodeCore(Context context) {
        // The application context is kept rather than the caller's context.
        appContext = context.getApplicationContext();
        source = new MediaSource(appContext);
        frameQueue = new BufferDequeuer();
        inputFeeder = new BufferEnqueuer(source);
    }

    public static VideoDecodeCore create(Context context) {
        // Callback mode from API 24 up, synchronous mode below.
        return createDecoder(context, Build.VERSION.SDK_INT >= 24);
    }

    public static VideoDecodeCore createDecoder(Context context, boolean async) {
        if (async) {
            return new AsyncVideoDecodeCore(context);
        } else {
            return new SyncVideoDecodeCore(context);
        }
    }

    public abstract boolean prepare();

    /**
     * prepare already starts the codec; this only marks the core as running.
     */
    public void start() {
        started = true;
    }

    /**
     * Drops buffered frames before targetPts until one at or past it is buffered, the stream
     * ends or timeoutMs pass.
     */
    public void waitFrame(long targetPts, int timeoutMs) {
        frameQueue.waitBuffer(targetPts, timeoutMs);
    }

    public TimeRange getPresentationTime() {
        return inputFeeder.getPtsTracker();
    }

    public MediaFormat getAudioConfig() {
        return source.getFormat();
    }

    public boolean isEos() {
        return frameQueue.isEos();
    }

    /**
     * True once the core is released or failed to start.
     */
    public boolean isDecodeExit() {
        return released;
    }

    public void setGlContext(Object glContext) {
        this.glContext = glContext;
    }

    public abstract void setDataSource(Uri uri);

    public void setRange(long begin, long end) {
        // A non-positive end clears the buffered frames instead of waiting.
        if (end <= 0) {
            flush();
        } else {
            frameQueue.waitBuffer(begin, end);
        }
    }

    public abstract void seekTo(long seekTime);

    public void flush() {
        frameQueue.clear();
    }

    public OutputBuffer takeFrame() {
        return frameQueue.poll();
    }

    public abstract void release();

    public OutputBuffer getFrame(long seekTime, int seekMode) {
        return frameQueue.take(seekTime, seekMode);
    }

    public void setMimePrefix(String mimePrefix) {
        this.mimePrefix = mimePrefix;
    }

    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        setSurface(new Surface(surfaceTexture));
    }

    public void setSurface(Surface surface) {
        // codec is set in each subclass constructor, so this works on any created core.
        codec.setSurface(surface);
    }

    public TimeRange getFrameStrategy() {
        return frameQueue.getPtsRange();
    }

    public TimeRange getInputStrategy() {
        return inputFeeder.getPtsTracker();
    }

    public MediaFormat getFormat() {
        return source.getFormat();
    }

    public VideoInfo getVideoInfo() {
        return source.getVideoInfo();
    }

    protected void notifyError(int errorCode, String errorMsg) {
        // Local copy so a concurrent setListener(null) cannot null it between the check and the
        // call.
        DecodeListener recorderListener = listener;
        if (recorderListener != null) {
            recorderListener.onError(this, errorCode, errorMsg);
        }
    }

    public boolean isReady() {
        return source.isReady();
    }

    public boolean isAsync() {
        return false;
    }

    public boolean isCacheEmpty() {
        return frameQueue.isEmpty();
    }

    public boolean isReleased() {
        return released;
    }

    public boolean canSeek() {
        // Seeking needs both a ready source and a live MediaCodec inside DecodeCore.
        return source.isReady() && codec.hasCodec();
    }

    public void setLooping(boolean looping) {
        source.setLooping(looping);
    }

    public interface DecodeListener extends CodecListener<VideoDecodeCore> {
    }
}
