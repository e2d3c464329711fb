package com.cydelor.baseevent;

/**
 * Listener type of EventExecutor.trackSubscription; the senders pass null and nothing calls it.
 */
public interface EventCallback {
}
