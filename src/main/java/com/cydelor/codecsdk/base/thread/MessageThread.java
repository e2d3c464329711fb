package com.cydelor.codecsdk.base.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A named HandlerThread whose messages go to one Callback on that thread.
 */
public class MessageThread {

    private final HandlerThread thread;
    private final Handler handler;
    private volatile Callback callback;

    public MessageThread(String name) {
        thread = new HandlerThread(name);
        // The thread must be started before getLooper, which blocks until the looper exists and
        // binds the Handler to this thread.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Read once into a local so a concurrent setCallback cannot null it between the
                // check and the call. With no callback, the message is dropped.
                MessageThread.Callback cb = callback;
                if (cb != null) {
                    cb.handleMessage(msg);
                }
            }
        };
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public Message obtainMessage() {
        return handler.obtainMessage();
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * Removes only messages with this what value; posted runnables stay queued.
     */
    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void clearMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public void quit() {
        // Queued work is discarded rather than run. quitSafely then stops the looper once the
        // current message finishes.
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }

    public interface Callback {
        void handleMessage(Message msg);
    }
}
