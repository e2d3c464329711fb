package com.cydelor.codecsdk.base.handler;

import com.cydelor.codecsdk.base.thread.MessageThread;

/**
 * Another name for MessageThread.
 */
public class HandlerQueue extends MessageThread {
    /**
     * The HandlerThread is started at once, in the MessageThread constructor.
     */
    public HandlerQueue(String name) {
        super(name);
    }
}
