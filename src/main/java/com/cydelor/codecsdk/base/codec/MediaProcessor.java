/*
 * Runs CancellableTasks registered in the inherited map, either inline on the caller's thread when
 * synchronous is set or through a MessageHandlerThread created on first use. In both paths the
 * task is added under its key first and, once run returns, removed from the map and cancelled.
 * cancelAll cancels every task still in the map and empties it.
 */
package com.cydelor.codecsdk.base.codec;

import android.os.Message;

import com.cydelor.codecsdk.base.task.CancellableTask;
import com.cydelor.codecsdk.base.thread.MessageHandlerThread;
import com.cydelor.common.utils.LogUtils;

import java.util.Map;

public class MediaProcessor extends CodecTaskManager {

    private static final String TAG = "IMediaProcessor";

    protected MessageHandlerThread transcoder;

    protected boolean synchronous = false;

    protected int processMode;

    protected MediaProcessor() {

    }

    public void cancelAll() {
        for (Map.Entry<String, CancellableTask> entry : tasks.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            LogUtils.d(TAG, "cancel codecTask, key: " + entry.getKey());
            entry.getValue().cancel();

        }
        tasks.clear();
    }

    protected void handleMessage(Message msg) {
        // Only messages whose obj is a CancellableTask are run; the what value is not checked.
        if (msg == null) {
            return;
        }
        if (msg.obj instanceof CancellableTask) {
            CancellableTask task = (CancellableTask) msg.obj;
            task.run();
            cancelTask(task);
        }
    }

    protected void ensureTranscoder() {
        // The thread is created once and reused, while its callback is set again on each call.
        if (transcoder == null) {
            transcoder = new MessageHandlerThread("IAudioTranscoder");
        }
        transcoder.setCallback(new MessageHandlerThread.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                handleMessage(msg);
            }
        });
    }

    protected void submitTask(String key, CancellableTask task) {
        addTask(key, task);
        // This path blocks the caller until run returns.
        if (synchronous) {
            task.run();
            cancelTask(task);
        } else {
            ensureTranscoder();
            Message msg = transcoder.obtainMessage();
            msg.what = 1;
            msg.obj = task;
            transcoder.sendMessage(msg);
        }
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    public interface ProcessorCallback<T extends MediaProcessor> {

        void onStart(T t);

        void onProgress(T t, float progress);

        void onError(T t, int errorCode, String errMsg);

        void onCancel(T t);

        void onFinish(T t);
    }
}
