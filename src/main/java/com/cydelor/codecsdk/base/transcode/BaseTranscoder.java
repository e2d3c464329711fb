package com.cydelor.codecsdk.base.transcode;

import android.content.Context;

import com.cydelor.codecsdk.base.core.AudioTranscoder;
import com.cydelor.codecsdk.base.task.CancellableTask;

/**
 * Runs one task per output path and reports its events to the transcode callback.
 */
public abstract class BaseTranscoder extends AudioTranscoder {

    protected int trackCount;

    public BaseTranscoder(Context context) {
        super(context);
    }

    protected void bindTask(CancellableTask task, final Callback callback) {
        // Maps every task event onto callback, always passing this transcoder as the source.
        // callback must not be null, or the first event throws.
        task.setListener(new CancellableTask.TaskListener() {
            @Override
            public void onStart() {
                callback.onStart(BaseTranscoder.this);
            }

            @Override
            public void onProgress(float progress) {
                callback.onProgress(BaseTranscoder.this, progress);
            }

            @Override
            public void onSuccess() {
                // Task success is reported as onFinish.
                callback.onFinish(BaseTranscoder.this);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(BaseTranscoder.this, errorCode, message);
            }

            @Override
            public void onCancel() {
                callback.onCancel(BaseTranscoder.this);
            }
        });
    }

    /**
     * key identifies the task in MediaProcessor's submitTask; here it is the output path.
     */
    protected void executeTask(String key, CancellableTask task) {
        submitTask(key, task);
    }
}
