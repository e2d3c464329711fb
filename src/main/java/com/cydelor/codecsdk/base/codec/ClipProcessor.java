/*
 * Abstract base for clip jobs: a subclass implements process and calls bindListener so that a
 * CancellableTask's start, progress, error, success and cancel reach the ProcessCallback with this
 * processor as the source, success arriving as onFinish. Task bookkeeping and queueing come from
 * MediaProcessor.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.task.CancellableTask;

public abstract class ClipProcessor extends MediaProcessor {

    protected Context context;

    public ClipProcessor(Context context) {
        this.context = context;
    }

    public abstract void process(ClipParam param, ProcessCallback callback);

    protected void bindListener(CancellableTask cancellableTask, ProcessCallback callback) {
        // The callback is captured without a null check, so it must be non-null whenever the task
        // reports.
        cancellableTask.setListener(new CancellableTask.TaskListener() {

            @Override
            public void onStart() {
                callback.onStart(ClipProcessor.this);
            }

            @Override
            public void onProgress(float value) {
                callback.onProgress(ClipProcessor.this, value);
            }

            @Override
            public void onError(int error, String msg) {
                callback.onError(ClipProcessor.this, error, msg);
            }

            @Override
            public void onSuccess() {
                callback.onFinish(ClipProcessor.this);
            }

            @Override
            public void onCancel() {
                callback.onCancel(ClipProcessor.this);
            }
        });
    }

    public interface ProcessCallback extends ProcessorCallback<ClipProcessor> {
    }
}
