/*
 * Base for Runnable work units with cooperative cancellation. cancel only sets a volatile flag,
 * which subclass code must check, and results go to a TaskListener that stays null until
 * setListener. run stays abstract, so subclasses implement both run and work.
 */
package com.cydelor.codecsdk.base.task;

import android.content.Context;

public abstract class CancellableTask implements Runnable {
    /**
     * volatile so that a cancel from another thread is seen by the running task.
     */
    protected volatile boolean cancelled;
    protected Context context;
    protected TaskListener listener;

    public CancellableTask(Context context) {
        cancelled = false;
        this.context = context;
    }

    public abstract void work();

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public interface TaskListener {
        void onStart();

        void onProgress(float progress);

        void onSuccess();

        void onError(int errorCode, String message);

        void onCancel();
    }

}
