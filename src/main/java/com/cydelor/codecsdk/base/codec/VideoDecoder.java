package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.codecsdk.base.bean.FrameData;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.callback.LifecycleCallback;
import com.cydelor.codecsdk.base.consumer.FrameConsumer;
import com.cydelor.codecsdk.base.event.AbstractSource;
import com.cydelor.codecsdk.base.gl.GlExecutor;
import com.cydelor.codecsdk.base.listener.FrameListener;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsManager;
import com.cydelor.codecsdk.base.thread.MessageHandlerThread;
import com.cydelor.common.utils.LogUtils;

public abstract class VideoDecoder extends AbstractSource implements FrameConsumer {

    private static final String TAG = "IVideoDecoder";

    protected final VideoPtsManager ptsManager;
    protected final DecodeStrategy strategy;

    protected Context context;
    protected DecodeCallback listener;
    protected ErrorListener clipProcessor;
    protected GlExecutor frameListener;
    protected MessageHandlerThread handler;
    protected Handler mainHandler;

    protected VideoInfo videoInfo = new VideoInfo();
    protected Uri uri;
    /**
     * These flags are volatile so the decode thread and callers see each other's writes without
     * taking the lock.
     */
    protected volatile long position;
    protected volatile boolean eos;
    protected volatile boolean prepared;
    protected volatile boolean cancelled;
    protected boolean muted = false;
    protected int frameCount;
    protected int rotation = 0;
    /**
     * A zero-length array serves only as a monitor object.
     */
    protected final byte[] lock = new byte[0];

    protected ProgressListener taskManager;

    protected volatile boolean busy = false;
    protected volatile boolean decoding = false;
    protected volatile int state = 0;

    protected boolean syncMode = true;
    protected boolean waitMode = false;
    protected float speed = 1.0f;

    protected int queueSize = 10;

    public VideoDecoder(Context context) {
        this.context = context;
        // Bound to the main looper, so work posted through it (postError, dispatchSeekFinish) runs
        // on the main thread after the current call returns.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.ptsManager = new VideoPtsManager();
        // The strategy is built on the same ptsManager that setPtsInfo updates, so new pts info
        // reaches the strategy too.
        this.strategy = DecodeStrategy.create(ptsManager);
    }

    public boolean isLooping() {
        return false;
    }

    public boolean isEos() {
        return eos;
    }

    public boolean isDecoding() {
        return decoding;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSeekable() {
        return false;
    }

    public abstract void setDataSource(Uri uri);

    /**
     * Delivered later on the main thread, not on the caller's thread.
     */
    protected void postError(String tag, int errorCode, int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchCallback(tag, errorCode, position);
            }
        });
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void seek(long position) {

    }

    public void setQueueSize(int queueSize) {
        // Clamped to the range 1..50. For example, 0 becomes 1 and 80 becomes 50.
        this.queueSize = Math.min(Math.max(1, queueSize), 50);
    }

    public void setDecodeCount(int count) {

    }

    public void setListener(DecodeCallback listener) {
        this.listener = listener;
    }

    public void setClipProcessor(ErrorListener processor) {
        this.clipProcessor = processor;
    }

    public void setTaskManager(ProgressListener taskManager) {
        this.taskManager = taskManager;
    }

    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        this.ptsManager.setPtsInfo(ptsInfo);
    }

    public void setFrameListener(GlExecutor frameListener) {
        this.frameListener = frameListener;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setStrategyLevel(int level) {
        this.strategy.setLevel(level);
    }

    /**
     * keepRatio is stored in waitMode.
     */
    public void setKeepRatio(boolean keepRatio) {
        this.waitMode = keepRatio;
    }

    /**
     * autoPts is stored in syncMode.
     */
    public void setAutoPts(boolean autoPts) {
        this.syncMode = autoPts;
    }

    public void setBlocking(boolean blocking) {

    }

    public abstract void decodeFrame(long position);

    public int getFrameCount() {
        return frameCount;
    }

    public abstract FrameData getCurrentFrame();

    protected long getCurrentPosition() {
        return 0;
    }

    public VideoPtsInfo getPtsInfo() {
        return ptsManager.getPtsInfo();
    }

    public int getState() {
        return state;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    /**
     * Runs on the caller's thread. Only state 1 and state 7 reach the listener, and timestamp is
     * used only for state 7.
     */
    protected void dispatchCallback(String tag, int state, long timestamp) {
        if (listener != null) {
            switch (state) {
                case 1:
                    LogUtils.i(tag,
                            "lifecycle-onDecodeInitFinish, self: " + hashCode());
                    listener.onInit(this);
                    break;
                case 7:
                    listener.onTimestamp(this, timestamp);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * clipProcessor receives every code, including 201, and it is notified before the decode
     * callback.
     */
    protected void dispatchError(int errorCode, String error) {
        if (clipProcessor != null) {
            clipProcessor.onError(this, errorCode, error);
        }
        // error code 201 is not forwarded to the decode callback
        if (listener != null && errorCode != 201) {
            Log.i(TAG, "onDecodeError handleErrorCallback: " + error + " " + listener);
            listener.onError(this, errorCode, error);
        }
    }

    /**
     * listener is checked when posting, but it is called later on the main thread with the
     * captured position.
     */
    protected void dispatchSeekFinish(final long position) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSeekFinish(VideoDecoder.this, position);
                }
            });
        }
    }

    public interface ProgressListener extends FrameListener<VideoDecoder> {
    }

    public interface DecodeCallback extends LifecycleCallback<VideoDecoder> {
        void onSeekFinish(VideoDecoder decoder, long time);
    }

    public interface ErrorListener extends com.cydelor.codecsdk.base.codec.ErrorListener<VideoDecoder> {
    }

}
