/*
 * Abstract base for encoders fed as a FrameConsumer; subclasses supply isSupported, configure,
 * finishEncoding and release2. start, finish and subscribe forward to the inherited event object,
 * and release removes its observers and sets it to null, after which those three calls do nothing.
 * Errors go first to the ErrorListener, then to the EncoderCallback.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.FrameData;
import com.cydelor.codecsdk.base.consumer.FrameConsumer;
import com.cydelor.codecsdk.base.event.AbstractSource;
import com.cydelor.codecsdk.base.event.EventObserver;
import com.cydelor.codecsdk.base.param.EncodeParam;

public abstract class Encoder extends AbstractSource implements FrameConsumer {

    protected Context context;
    protected int width;
    protected int height;
    protected EncodeParam encodeParam;
    protected boolean running;
    protected EncoderCallback listener;
    protected ErrorListener errorListener;
    protected int bitrate;

    public Encoder(Context context) {
        this.context = context;
        new Handler(Looper.getMainLooper());
    }

    public abstract boolean isSupported(FrameData frameData);

    // estimated buffer size in bytes, with a lower bound for small frames
    protected int estimateMemory(int width, int height) {
        // For example 1920x1080 gives 1920*1080*4.5 = 9,331,200 bytes, about 8.9 MB, and times 1.1
        // about 10,264,320 bytes; 640x480 gives about 1.3 MB, below 3 MB, so 3.8 MB is used and
        // the result is about 4,383,047 bytes.
        float mbbSize = width * height * 4.5f / 1024 / 1024;
        if (mbbSize < 3.0f) {
            mbbSize = 3.8f;
        }
        mbbSize = mbbSize * 1.1f * 1024 * 1024;
        return (int) mbbSize;
    }

    public abstract void release2();

    @Override
    public void subscribe(EventObserver observer) {
        if (event != null && observer != null) {
            event.addObserver(observer);
        }
    }

    @Override
    public void start() {
        if (event != null) {
            event.notifyStart();
        }
    }

    @Override
    public void finish() {
        if (event != null) {
            event.notifyFinish();
        }
    }

    @Override
    public void release() {

        if (event != null) {
            event.deleteObservers();
        }
        event = null;
    }

    public abstract boolean configure(EncodeParam param);

    public int getBitrate() {
        return bitrate;
    }

    public EncodeParam getEncodeParam() {
        return encodeParam;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    protected void dispatchError(String tag, int errorCode, String error) {
        // Each slot is checked on its own, so an encoder with only one of them set still reports
        // the error.
        if (errorListener != null) {
            errorListener.onError(this, errorCode, error);
        }
        if (listener != null) {
            listener.onError(this, errorCode, error);
        }
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setEncoderCallback(EncoderCallback encoderCallback) {
        this.listener = encoderCallback;
    }

    public abstract void finishEncoding();

    public interface EncoderCallback {
        void onError(Encoder encoder, int error, String msg);
    }

    public interface ErrorListener extends com.cydelor.codecsdk.base.codec.ErrorListener<Encoder> {
    }
}
