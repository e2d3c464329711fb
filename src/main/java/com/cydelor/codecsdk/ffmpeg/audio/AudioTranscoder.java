/*
 * Clips audio. clip checks both paths and makes sure the destination directory exists. It then
 * wraps the request in an AudioClipTask, binds the caller's callback to it and starts it under the
 * destination path.
 */
package com.cydelor.codecsdk.ffmpeg.audio;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.core.BaseAudioTranscoder;
import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.codecsdk.ffmpeg.audio.clip.AudioClipTask;
import com.cydelor.common.utils.LogUtils;

public final class AudioTranscoder extends BaseAudioTranscoder {
    private static final String TAG = "AudioTranscoderFF";

    public AudioTranscoder(Context context) {
        super(context);
        codecType = 2;
    }

    @Override
    public void clip(ClipParam param, BaseAudioTranscoder.Callback callback) {
        // An empty source or destination path only logs and returns, so the callback never hears
        // of this request.
        if (TextUtils.isEmpty(param.srcPath) || TextUtils.isEmpty(param.dstPath)) {
            LogUtils.error(TAG, "path is invalid!");
            return;
        }

        // Missing parent directories are created before the task starts, so the clip has somewhere
        // to write dstPath.
        if (!FileUtil.parentDirExists(param.dstPath)) {
            FileUtil.createParentDir(param.dstPath);
        }

        AudioClipTask clipTask = new AudioClipTask(context, param);
        bindCallback(clipTask, callback);
        startTask(param.dstPath, clipTask);
    }
}
