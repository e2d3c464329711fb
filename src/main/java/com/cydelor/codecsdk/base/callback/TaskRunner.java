package com.cydelor.codecsdk.base.callback;

/**
 * A render loop the decode engine hands work to: post runs on the GL thread.
 */
public interface TaskRunner extends com.cydelor.codecsdk.base.task.TaskRunner {
    void requestRender();

    void runOnGlThread(Runnable runnable);

    /**
     * post always goes to the GL thread; implementers supply only runOnGlThread and requestRender.
     */
    @Override
    default void post(Runnable runnable) {
        runOnGlThread(runnable);
    }

    /**
     * Output errors are ignored unless an implementation overrides this.
     */
    @Override
    default void onOutputError() {
    }
}
