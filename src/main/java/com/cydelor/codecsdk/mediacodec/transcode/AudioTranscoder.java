/*
 * Checks a clip request's source and destination paths, makes sure the destination file exists,
 * then hands a new AudioClipTask to the base class through bindTask and executeTask, which run it
 * and report through the callback. An empty path returns at once with no callback at all. A
 * destination that does not end in .mp4 (compared in lower case) gets onStart followed by onError
 * with code -1.
 */
package com.cydelor.codecsdk.mediacodec.transcode;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.transcode.BaseTranscoder;
import com.cydelor.codecsdk.base.util.FileUtils;
import com.cydelor.codecsdk.mediacodec.transcode.clip.AudioClipTask;
import com.cydelor.common.utils.LogUtils;

/**
 * Audio Transcoder
 */

public final class AudioTranscoder extends BaseTranscoder {

    public AudioTranscoder(Context context) {
        super(context);
        trackCount = 1;
    }

    @Override
    public void transcode(ClipParam clipParam, Callback listener) {
        if (TextUtils.isEmpty(clipParam.srcPath) || TextUtils.isEmpty(clipParam.dstPath)) {
            LogUtils.error("AudioTranscoderMC", "path is invalid!");
            return;
        }
        if (!clipParam.dstPath.toLowerCase().endsWith(".mp4")) {
            LogUtils.error("AudioTranscoderMC", "only support .aac format for the result!");
            listener.onStart(this);
            String msg = "转码后的音频文件只支持aac格式！";
            listener.onError(this, -1, msg);
            return;
        }
        // The destination file is created before the task runs, so the task always writes into an
        // existing file.
        if (!FileUtils.isFileExist(clipParam.dstPath)) {
            FileUtils.createFile(clipParam.dstPath);
        }

        // start task
        AudioClipTask task = new AudioClipTask(context, clipParam);
        // The listener is bound before the task is executed, so callbacks from the task's first
        // steps reach it.
        bindTask(task, listener);
        executeTask(clipParam.dstPath, task);
    }
}
