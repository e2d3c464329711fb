package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.reader.FrameReader;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads frames of one video at given times (ms) in the frame format it was made with
 * (3 = NV21, 6 = texture). Errors go to the result callback.
 */
public abstract class VideoFrameReader implements FrameReader {

    protected Context context;
    protected VideoInfo videoInfo = new VideoInfo();
    protected VideoPtsInfo videoPtsInfo = new VideoPtsInfo();
    protected int decodePolicy;
    protected int frameFormat;
    /**
     * Volatile so that a flag written on one thread is seen by a thread polling it.
     */
    protected volatile boolean decoding;
    protected volatile boolean stopped;
    protected boolean syncMode = true;
    protected boolean looping;
    protected int scaleMode;
    protected final List<VideoFrame> frameCache = new ArrayList<>();
    private Uri source;
    private Callback resultCallback;

    public VideoFrameReader(Context context, int frameFormat) {
        this.context = context;
        this.frameFormat = frameFormat;
    }

    /**
     * Begins decoding source. The no-argument start passes the Uri from setSource, which is still
     * null if setSource was never called.
     */
    public abstract void start(Uri source);

    public abstract VideoFrame getFrameAt(long timestamp);

    public void prepare() {
    }

    public void pause() {
    }

    @Override
    public void stop() {
        // Only sets the flag. Subclasses must check stopped themselves to end their work.
        stopped = true;
    }

    public void cancel() {
        stopped = true;
    }

    @Override
    public void release() {
        // Goes through cancel, so a subclass that overrides cancel also changes what release does.
        cancel();
    }

    public void setStartFrame(int startFrame) {
    }

    @Override
    public void setSource(Uri uri) {
        this.source = uri;
    }

    @Override
    public void start() {
        start(source);
    }

    @Override
    public VideoFrame getFrame(long timestamp) {
        return getFrameAt(timestamp);
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public void setResultCallback(Callback callback) {
        this.resultCallback = callback;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    protected void notifyError(int errorCode, String message) {
        // With no result callback set, the error is dropped without any trace.
        if (resultCallback != null) {
            resultCallback.onResult(this, errorCode, message);
        }
    }
}
