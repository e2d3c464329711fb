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
    /**
     * volatile so a cancel from another thread is seen by the running mux loop.
     */
    protected volatile boolean cancelled;
    protected int frameRate = 0;
    private MuxerCallback callback;

    public VideoMuxer(Context context) {
        this.context = context;
    }

    /**
     * Only raises the flag. Work stops only where subclasses check cancelled.
     */
    public void cancel() {
        this.cancelled = true;
        LogUtils.d(TAG, "flag cancel");
    }

    /**
     * 0 means start, 2 means finish, 3 means cancel; any other status, such as 1, is ignored.
     * callback is used without a null check here, so setCallback must come first.
     */
    protected void dispatchStatus(int status) {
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

    /**
     * Unlike dispatchStatus, does nothing when no callback is set.
     */
    protected void dispatchError(int errorCode, String error) {
        if (callback != null) {
            LogUtils.i(TAG, "lifecycle-onErrorInfo, code: " + errorCode + ", self: " + hashCode());
            callback.onError(this, errorCode, error);
        }
    }

    protected void dispatchProgress(float progress) {
        if (callback != null) {
            callback.onProgress(this, progress);
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public abstract void setParam(MediaParam param);

    public void setCallback(MuxerCallback callback) {
        this.callback = callback;
    }

    public abstract void start();

    public interface MuxerCallback {

        void onStart(VideoMuxer muxer);

        void onProgress(VideoMuxer muxer, float progress);

        void onError(VideoMuxer muxer, int errorCode, String errorMsg);

        void onCancel(VideoMuxer muxer);

        void onFinish(VideoMuxer muxer);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }
}
