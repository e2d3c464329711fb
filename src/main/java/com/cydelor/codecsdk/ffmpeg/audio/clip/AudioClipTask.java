/*
 * Runnable task that cuts the span from startTimeMs to endTimeMs out of srcPath into dstPath with
 * a single native call. It reports onStart, then either onError, or onProgress(1.0) followed by
 * onComplete.
 */
package com.cydelor.codecsdk.ffmpeg.audio.clip;

import android.content.Context;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.task.BaseTask;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.nativecodec.NativeMediaEditor;

public final class AudioClipTask extends BaseTask {
    private static final String TAG = "AudioClipTaskFF";

    private final ClipParam clipParam;

    public AudioClipTask(Context context, ClipParam param) {
        super(context);
        // FFmpeg initialization is requested on every construction, before the task ever runs.
        NativeMediaEditor.initFFMpeg();
        clipParam = param;
    }

    @Override
    public void run() {
        BaseTask.Callback callback = this.callback;
        if (callback != null) {
            callback.onStart();
        }

        long startTime = clipParam.startTimeMs;
        long endTime = clipParam.endTimeMs;

        // Negative times, or an empty or reversed span, are rejected with error 11 before any
        // native work. For example, start 3000 with end 3000 fails here.
        if (startTime < 0 || endTime < 0 || startTime >= endTime) {
            LogUtils.info(TAG, "参数非法");
            String errorMsg = ErrorMessages.getMessage(11);
            callback = this.callback;
            if (callback != null) {
                callback.onError(11, errorMsg);
            }
            return;
        }

        int error = NativeMediaEditor.clipAudio(clipParam.srcPath, clipParam.dstPath, startTime, endTime);

        // A zero native result counts as success; any other value is passed to onError unchanged,
        // with an empty message.
        callback = this.callback;
        if (callback != null) {
            if (error == 0) {
                callback.onProgress(1.0f);
                this.callback.onComplete();
            } else {
                callback.onError(error, "");
            }
        }
    }

    @Override
    public void cancel() {
    }
}
