package com.cydelor.codecsdk.base.thread;

/**
 * Another name for MessageThread.
 */
public class MessageLooper extends MessageThread {
    public MessageLooper(String name) {
        super(name);
    }

    /**
     * Declares the same method as MessageThread.Callback, so it can be passed straight to
     * setCallback.
     */
    public interface Callback extends MessageThread.Callback {
    }
}
