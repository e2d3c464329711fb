package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.debug.DebugTag;
import com.cydelor.codecsdk.base.event.CodecEventListener;
import com.cydelor.codecsdk.base.event.CodecEventSource;
import com.cydelor.codecsdk.base.observer.CodecObserver;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.LogUtils;

/**
 * Encodes frames into the file named by EncodeParam.savePath. start(param) is configure(param)
 * then start(); a backend does its work in startEncode, encodeFrame and stopEncode. Status 400
 * means encoding, 5 finished.
 */
public abstract class VideoEncoder implements CodecObserver, CodecEventSource {

    protected Context context;
    protected int codecType;
    /**
     * Stays 0 until a backend sets it; finishRelease always sets 5.
     */
    protected volatile int status = 0;
    protected EncodeParam currentParam;
    protected int frameCount;
    protected DebugTag debugTag;
    protected EncodeCallback encodeCallback;
    protected ErrorListener errorListener;
    protected CodecEventListener codecEventListener;

    public VideoEncoder(Context context) {
        this.context = context;
    }

    public boolean start(EncodeParam param) {
        // start() runs only when configure succeeds; false leaves the encoder unstarted.
        if (!configure(param)) {
            return false;
        }
        start();
        return true;
    }

    public boolean configure(EncodeParam param) {
        return startEncode(param);
    }

    public void start() {
    }

    public boolean startEncode(EncodeParam param) {
        // The base only stores the param. frameCount is reset by prepareStart, not here.
        currentParam = param;
        return true;
    }

    public abstract boolean encodeFrame(VideoFrame frame);

    public void stop() {
        stopEncode();
    }

    public void stopEncode() {
    }

    /**
     * Frames keep being taken while paused; pause and resume only mark the state.
     */
    public void pause() {
        LogUtils.d("VideoEncoder", "pause, self: " + hashCode());
    }

    public void resume() {
        LogUtils.d("VideoEncoder", "resume, self: " + hashCode());
    }

    public void flush() {
    }

    public void release() {
        // Logging comes first, then status becomes 5, whatever state the encoder was in.
        prepareRelease();
        finishRelease();
    }

    public void releaseGL() {
    }

    public EncodeParam getEncodeParam() {
        return currentParam;
    }

    public int getEncodeType() {
        return codecType;
    }

    public int getEncodedFrameCount() {
        return frameCount;
    }

    public void setEncodeCallback(EncodeCallback callback) {
        this.encodeCallback = callback;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setCodecEventListener(CodecEventListener listener) {
        this.codecEventListener = listener;
    }

    /**
     * Reports the error to the error listener, then to the encode callback.
     */
    public void notifyError(String tag, int errorCode, String errorMsg) {
        // Logged even when neither listener is set.
        LogUtils.e(tag, "encode error: " + errorCode + ", " + errorMsg);
        if (errorListener != null) {
            errorListener.onError(this, errorCode, errorMsg);
        }
        if (encodeCallback != null) {
            encodeCallback.onEncodeError(this, errorCode, errorMsg);
        }
    }

    protected void prepareStart() {
        frameCount = 0;
    }

    protected void prepareRelease() {
        LogUtils.d("VideoEncoder", "lifecycle-operation-release, self: " + hashCode());
    }

    protected void finishRelease() {
        status = 5;
    }

    public interface EncodeCallback {
        void onEncodeError(VideoEncoder encoder, int errorCode, String errorMsg);
    }

    /**
     * The errorListener field and setErrorListener use this nested type, not the package-level
     * interface.
     */
    public interface ErrorListener extends com.cydelor.codecsdk.base.codec.ErrorListener<VideoEncoder> {
    }
}
