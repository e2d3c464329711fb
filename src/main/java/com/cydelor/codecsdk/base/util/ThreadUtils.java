package com.cydelor.codecsdk.base.util;

/**
 * Sleep and wait/notify on a lock without checked exceptions.
 */
public final class ThreadUtils {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits on lock for at most millis; 0 waits until notified.
     */
    public static void waitLock(Object lock, long millis) {
        synchronized (lock) {
            try {
                // There is no condition loop. A spurious wakeup returns early, and a notify sent
                // before this wait is missed, so the full time is waited.
                lock.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void notifyLock(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
