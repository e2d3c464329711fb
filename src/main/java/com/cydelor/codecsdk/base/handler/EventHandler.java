package com.cydelor.codecsdk.base.handler;

import android.os.Message;

import com.cydelor.codecsdk.base.thread.MessageThread;

/**
 * MessageThread whose callback method is named onMessage.
 */
public class EventHandler extends MessageThread {
    public EventHandler(String name) {
        super(name);
    }

    public void setCallback(final Callback callback) {
        // Null clears the callback. Otherwise the method reference forwards each message to
        // onMessage on the thread.
        super.setCallback(callback == null ? null : callback::onMessage);
    }

    public interface Callback {
        void onMessage(Message message);
    }
}
