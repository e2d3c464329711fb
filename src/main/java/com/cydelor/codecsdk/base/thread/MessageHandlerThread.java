package com.cydelor.codecsdk.base.thread;

import android.os.Message;

/**
 * MessageThread whose callback method is named onMessage.
 */
public class MessageHandlerThread extends MessageThread {
    public MessageHandlerThread(String name) {
        super(name);
    }

    public void setCallback(final MessageCallback callback) {
        // Null unsets the callback, and messages are then dropped by MessageThread.
        super.setCallback(callback == null ? null : callback::onMessage);
    }

    public interface MessageCallback {
        void onMessage(Message msg);
    }
}
