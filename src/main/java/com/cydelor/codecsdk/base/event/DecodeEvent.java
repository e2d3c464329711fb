package com.cydelor.codecsdk.base.event;

/**
 * One request to a decode thread; its type is also the message's what, so pending requests of
 * one type can be removed.
 */
public class DecodeEvent {
    public static final int INIT = 1;
    public static final int DECODE = 2;
    public static final int SEEK = 3;
    public static final int PLAY = 4;
    public static final int PAUSE = 5;
    public static final int STOP = 6;
    public static final int RUNNABLE = 7;
    public static final int CRASH = 8;
    /**
     * The TYPE_ constants share values with INIT, DECODE and SEEK, so either name removes the same
     * pending messages.
     */
    public static final int TYPE_INIT = INIT;
    public static final int TYPE_DECODE = DECODE;
    public static final int TYPE_SEEK = SEEK;
    public static final int TYPE_HOLD_RELEASE = 9;

    public int type;
    public long time;
    public int retryCount;
    public int sleepTime;
    public int maxRetryCount;
    public int retryDelay;
    public long postTime;
    public Object payload;

    /**
     * Always builds a new instance; nothing is pooled or recycled.
     */
    public static DecodeEvent obtain() {
        return new DecodeEvent();
    }
}
