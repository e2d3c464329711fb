/*
 * Base for audio playback backends: it keeps the play state, the last played time and two callback
 * slots, and funnels its many public entry points into a few hooks. seekTo goes to seek, setMuted
 * and setMute become setVolume with 0 or 1 on both channels, start runs resume and destroy runs
 * onDestroy, so a backend overrides those hooks plus the abstract setDataSource, setVolume and
 * pause. Backends report time through updatePts, which reaches the DecodeCallback as state 7, and
 * errors through onError (error listener only) or reportError (both slots).
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.callback.LifecycleCallback;
import com.cydelor.codecsdk.base.event.AbstractSource;
import com.cydelor.codecsdk.base.event.CodecEventListener;
import com.cydelor.codecsdk.base.event.CodecEventSource;
import com.cydelor.codecsdk.base.observer.CodecObserver;
import com.cydelor.common.utils.LogUtils;

public abstract class AudioDecoder extends AbstractSource implements CodecObserver, CodecEventSource {

    protected Context context;
    /**
     * Volatile so a time written by updatePts on one thread is visible to readers on another
     * without locking.
     */
    protected volatile long timestamp = 0;
    protected AudioInfo audioInfo = new AudioInfo();
    protected int cacheCount = 5;
    protected DecodeCallback callback;
    private ErrorListener errorListener;
    protected int position;
    // The backends' names: state is the play state (1 ready, 2 paused, 5 stopped, 6 destroyed,
    // 8 ended), currentPts/currentTime the last played time (ms), videoInfo the track's info
    // from the codec core, frameCacheCount the cacheCount.
    protected volatile int state = 0;
    protected volatile long currentPts;
    protected volatile long currentTime;
    protected VideoInfo videoInfo = new VideoInfo();
    /**
     * Field initialisers run in declaration order, so this copies cacheCount once, giving 5;
     * setting cacheCount later does not change it.
     */
    protected int frameCacheCount = cacheCount;
    protected CodecEventListener codecEventListener;

    public AudioDecoder(Context context) {
        this.context = context;
    }

    public abstract void setDataSource(Uri uri);

    public void prepare() {
    }

    public void seekTo(long time) {
        seek(time);
    }

    public void setMute(boolean mute) {
        // Muting sets both channels to 0 and unmuting sets both to 1, full volume, so a volume set
        // before muting is not restored.
        setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    /**
     * Starts or restarts playback; a backend that only has resume plays through it.
     */
    public void start() {
        resume();
    }

    public void stop() {
    }

    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }

    public void seek(long time) {
    }

    public void setLoop(boolean loop) {
    }

    public void holdSeek(boolean hold) {
    }

    public void interrupt(boolean interrupted) {
    }

    public void setMuted(boolean muted) {
        setMute(muted);
    }

    public abstract void setVolume(float left, float right);

    public abstract void pause();

    public void resume() {
    }

    protected void dispatchLifecycle(String tag, int state, long timestamp) {
        // Only states 1 and 7 reach the callback, and nothing happens without one; the tag is used
        // just for the state 1 log line, and a state such as 5 is dropped here.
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

    public void setOnErrorListener(OnErrorListener listener) {
        setErrorListener(listener);
    }

    public void setCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setCodecEventListener(CodecEventListener listener) {
        this.codecEventListener = listener;
    }

    protected void notifyEvent(String tag, int state, long timestamp) {
        dispatchLifecycle(tag, state, timestamp);
    }

    /**
     * Records the time just played and reports it as state 7.
     */
    protected void updatePts(long pts) {
        timestamp = pts;
        currentPts = pts;
        currentTime = pts;
        dispatchLifecycle("AudioDecoder", 7, pts);
    }

    protected void onPrepared() {
    }

    protected void onError(int errorCode, String error) {
        // Goes to the error listener only; reportError reaches the DecodeCallback as well.
        notifyListenerError(errorCode, error);
    }

    protected void reportError(int errorCode, String error) {
        // The error listener hears the error before the DecodeCallback does.
        notifyListenerError(errorCode, error);
        notifyError(errorCode, error);
    }

    protected void releaseResources() {
    }

    protected void releaseCallbacks() {
        // Only these two slots are cleared; codecEventListener keeps its value.
        callback = null;
        errorListener = null;
    }

    protected void clearListeners() {
        releaseCallbacks();
    }

    protected void onReleased() {
    }

    public interface ErrorListener extends com.cydelor.codecsdk.base.codec.ErrorListener<AudioDecoder> {
    }

    /**
     * OnErrorListener is a subtype of ErrorListener, so setOnErrorListener can store it in the
     * same slot.
     */
    public interface OnErrorListener extends ErrorListener {
    }

    /**
     * onInit defaults to onPrepared, so a callback may implement either one, and overriding onInit
     * replaces that forwarding; onSeekFinish is reached through notifySeekFinish.
     */
    public interface DecodeCallback extends LifecycleCallback<AudioDecoder> {
        @Override
        default void onInit(AudioDecoder decoder) {
            onPrepared(decoder);
        }

        @Override
        default void onTimestamp(AudioDecoder decoder, long timestamp) {
        }

        @Override
        default void onError(AudioDecoder decoder, int errorCode, String errorMsg) {
        }

        default void onSeekFinish(AudioDecoder decoder, long time) {
        }

        default void onPrepared(AudioDecoder decoder) {
        }
    }

}
