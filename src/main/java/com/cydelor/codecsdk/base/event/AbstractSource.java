/*
 * Base for producers that use a TaskEvent to let observers follow their work. A subclass assigns
 * event, after which subscribe registers observers and start and finish broadcast to them. After
 * release, every method does nothing until a new event is assigned.
 */
package com.cydelor.codecsdk.base.event;

/**
 * 利用组合的方式为产生音视频数据的类能够提供监听的能力
 */
public abstract class AbstractSource implements Source {
    protected TaskEvent event;

    @Override
    public void subscribe(EventObserver observer) {
        if (event != null && observer != null) {
            event.addObserver(observer);
        }
    }

    public void start() {
        if (this.event != null) {
            this.event.notifyStart();
        }
    }

    public void finish() {
        if (this.event != null) {
            this.event.notifyFinish();
        }
    }

    /**
     * Observers are detached before the reference is dropped, so they get no later notifications
     * from this event.
     */
    public void release() {
        if (event != null) {
            event.deleteObservers();
        }
        this.event = null;
    }
}
