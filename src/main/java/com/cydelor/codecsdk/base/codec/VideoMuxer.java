/*
 * Abstract base for muxing jobs that combine video and audio into one output file. setParam stores
 * a MediaParam, and start() hands it through start(MediaParam) to startMux, which a subclass fills
 * in; the job reports through notifyStatus, notifyError and notifyProgress to the single
 * MuxerCallback slot. cancel and stop only set volatile flags, so nothing here interrupts a job
 * already running.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.common.utils.LogUtils;

import java.util.List;

public abstract class VideoMuxer {

    private static final String TAG = "IVideoMuxer";

    protected Context context;
    protected String videoPath;
    protected String audioPath;
    protected List<String> inputPaths;
    protected String outputPath;
    protected volatile boolean cancelled;
    protected int frameRate = 0;
    /**
     * One slot: setCallback and setMuxCallback replace each other.
     */
    private MuxerCallback callback;
    // The engines' names: start(MediaParam) takes key = video, value = output, values = audio
    // paths and defaultValue = cache dir; loopMode 1 loops the audio; stop raises stopped.
    protected List<String> audioPaths;
    protected List<String> sourcePaths;
    protected String targetPath;
    protected String defaultValue;
    protected int loopMode;
    protected volatile boolean stopped;
    /**
     * Private; only start() reads it.
     */
    private MediaParam param;

    public VideoMuxer(Context context) {
        this.context = context;
    }

    public void cancel() {
        // Only sets the flag; no thread is interrupted and no callback fires.
        this.cancelled = true;
        LogUtils.d(TAG, "flag cancel");
    }

    protected void dispatchStatus(int status) {
        // Status 0 maps to onStart, 2 to onFinish and 3 to onCancel, while 1 and any other value
        // are ignored. Unlike dispatchError, this path needs a callback to be set before any of
        // those three statuses is reported.
        if (status == 0) {
            LogUtils.i(TAG, "lifecycle-onMuxerStart, self: " + hashCode());
            callback.onStart(this);
        } else if (status == 2) {
            LogUtils.i(TAG, "lifecycle-onMuxerFinish, self: " + hashCode());
            callback.onFinish(this);
        } else if (status == 3) {
            LogUtils.i(TAG, "lifecycle-onMuxerFinish, self: " + hashCode());
            callback.onCancel(this);
        }
    }

    protected void dispatchError(int errorCode, String error) {
        if (callback != null) {
            LogUtils.i(TAG, "lifecycle-onErrorInfo, code: " + errorCode + ", self: " + hashCode());
            callback.onError(this, errorCode, error);
        }
    }

    protected void dispatchProgress(float progress) {
        // Progress is passed through unchanged; nothing here clamps it to a range.
        if (callback != null) {
            callback.onProgress(this, progress);
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setParam(MediaParam param) {
        this.param = param;
    }

    public void setCallback(MuxerCallback callback) {
        this.callback = callback;
    }

    /**
     * The engine's callback: start, progress and error pass through; finish gives onMuxSuccess
     * then onMuxFinish, and cancel gives onMuxFinish alone.
     */
    public void setMuxCallback(final MuxCallback muxCallback) {
        // Wraps muxCallback in a new MuxerCallback, replacing any callback set before; muxCallback
        // must be non-null when events arrive.
        setCallback(new MuxerCallback() {
            @Override
            public void onStart(VideoMuxer muxer) {
                muxCallback.onMuxStart(muxer);
            }

            @Override
            public void onProgress(VideoMuxer muxer, float progress) {
                muxCallback.onMuxProgress(muxer, progress);
            }

            @Override
            public void onError(VideoMuxer muxer, int errorCode, String errorMsg) {
                muxCallback.onMuxError(muxer, errorCode, errorMsg);
            }

            @Override
            public void onCancel(VideoMuxer muxer) {
                muxCallback.onMuxFinish(muxer);
            }

            @Override
            public void onFinish(VideoMuxer muxer) {
                muxCallback.onMuxSuccess(muxer);
                muxCallback.onMuxFinish(muxer);
            }
        });
    }

    public void start() {
        // Uses the param stored by setParam, which is null if setParam was never called.
        start(param);
    }

    public void start(MediaParam param) {
        startMux(param);
    }

    /**
     * Empty here, so start does nothing until a subclass overrides it.
     */
    public void startMux(MediaParam param) {
    }

    public void stop() {
        // Both stopped and cancelled end up true; no callback is fired.
        stopped = true;
        cancel();
    }

    public void setMode(int mode) {
        // setMode and setAudioMode both write loopMode.
        setAudioMode(mode);
    }

    public void setAudioMode(int audioMode) {
        loopMode = audioMode;
    }

    public void release() {
        // release only runs destroy, which is empty here.
        destroy();
    }

    public void destroy() {
    }

    protected void notifyStatus(int status) {
        dispatchStatus(status);
    }

    protected void notifyError(int errorCode, String error) {
        dispatchError(errorCode, error);
    }

    protected void notifyProgress(float progress) {
        dispatchProgress(progress);
    }

    public interface MuxerCallback {

        void onStart(VideoMuxer muxer);

        void onProgress(VideoMuxer muxer, float progress);

        void onError(VideoMuxer muxer, int errorCode, String errorMsg);

        void onCancel(VideoMuxer muxer);

        void onFinish(VideoMuxer muxer);
    }

    public interface MuxCallback {

        void onMuxStart(VideoMuxer muxer);

        void onMuxProgress(VideoMuxer muxer, float progress);

        void onMuxError(VideoMuxer muxer, int error, String extra);

        void onMuxFinish(VideoMuxer muxer);

        void onMuxSuccess(VideoMuxer muxer);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }
}
