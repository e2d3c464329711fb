/*
 * Runs posted Runnables on its own message thread. post wraps each one in a message with code 1,
 * the only code the callback runs, and prepare discards every message still waiting. pause and
 * resume only set the flag that the callback writes to its log.
 */
package com.cydelor.slideplayersdk.controller;

import android.os.Message;

import com.cydelor.codecsdk.base.thread.MessageThread;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.playback.PlaybackHost;

public class EventQueueImpl implements PlaybackHost {

    private MessageThread handler;
    private boolean paused;

    public EventQueueImpl() {
        initHandler();
    }

    private void initHandler() {
        handler = new MessageThread("SPQueueImpl");
        handler.setCallback(new MessageThread.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // Messages with other codes, or whose obj is not a Runnable, are dropped.
                if (msg.what == 1) {
                    Runnable runnable = null;
                    Object obj = msg.obj;
                    if (obj instanceof Runnable) {
                        runnable = (Runnable) obj;
                    }
                    if (runnable != null) {
                        LogUtils.d("SPQueueImpl", "run event, mPauseFlag: " + paused);
                        runnable.run();
                    }
                }
            }
        });
    }

    @Override
    public void prepare() {
        if (handler != null) {
            // Runnables posted before this call may never run.
            handler.clearMessages();
        }
    }

    @Override
    public void post(Runnable runnable) {
        if (handler != null) {
            LogUtils.d("SPQueueImpl", "queueEvent");
            Message msg = handler.obtainMessage();
            // Must match the code the callback checks, or the runnable is ignored.
            msg.what = 1;
            msg.obj = runnable;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void pause() {
        LogUtils.d("SPQueueImpl", "pause");
        paused = true;
    }

    @Override
    public void resume() {
        LogUtils.d("SPQueueImpl", "resume");
        paused = false;
    }
}
