package com.cydelor.codecsdk.base.task;

/**
 * Runs posted work and is told through onOutputError when output fails.
 */
public interface TaskRunner {
    void post(Runnable runnable);

    void onOutputError();
}
