package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.callback.LifecycleCallback;
import com.cydelor.codecsdk.base.event.AbstractSource;
import com.cydelor.common.utils.LogUtils;

public abstract class AudioDecoder extends AbstractSource {

    protected Context context;
    /**
     * volatile so writes become visible to other threads without locking.
     */
    protected volatile long timestamp = 0;
    protected AudioInfo audioInfo = new AudioInfo();
    protected int cacheCount = 5;
    protected DecodeCallback callback;
    private ErrorListener errorListener;
    protected int position;

    public AudioDecoder(Context context) {
        this.context = context;
    }

    public abstract void setDataSource(Uri uri);

    public abstract void prepare();

    public abstract void seekTo(long time);

    public abstract void setMute(boolean mute);

    public abstract void start3();

    public abstract void setVolume(float left, float right);

    public abstract void pause();

    public abstract void resume();

    /**
     * Only state 1 (init) and state 7 (timestamp) reach the callback; other states are dropped.
     * timestamp is used only for state 7. Without a callback this does nothing.
     */
    protected void dispatchLifecycle(String tag, int state, long timestamp) {
        if (callback != null) {
            switch (state) {
                case 1:
                    LogUtils.i(tag, "lifecycle-onDecodeInitFinish, self: " + hashCode());
                    callback.onInit(this);
                    break;
                case 7:
                    callback.onTimestamp(this, timestamp);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reaches only the decode callback. The separate error listener is notified through
     * notifyListenerError; neither method calls the other.
     */
    protected void notifyError(int errorCode, String error) {
        if (callback != null) {
            callback.onError(this, errorCode, error);
        }
    }

    protected void notifyListenerError(int errorCode, String error) {
        if (errorListener != null) {
            errorListener.onError(this, errorCode, error);
        }
    }

    protected void notifySeekFinish(long time) {
        if (callback != null) {
            callback.onSeekFinish(this, time);
        }
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public interface ErrorListener extends com.cydelor.codecsdk.base.codec.ErrorListener<AudioDecoder> {
    }

    public interface DecodeCallback extends LifecycleCallback<AudioDecoder> {
        void onSeekFinish(AudioDecoder decoder, long time);
    }

}
