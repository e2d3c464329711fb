package com.cydelor.codecsdk.base.thread;

/**
 * Another name for MessageThread.
 */
public class HandlerQueue extends MessageThread {
    public HandlerQueue(String name) {
        // The HandlerThread is started at once, in the MessageThread constructor.
        super(name);
    }
}
