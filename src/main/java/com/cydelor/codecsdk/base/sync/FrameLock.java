package com.cydelor.codecsdk.base.sync;

/**
 * Counts frames signalled by one thread and lets another wait for the next one.
 */
public final class FrameLock {
    private int pending;

    public FrameLock(int pending) {
        this.pending = pending;
    }

    /**
     * Waits up to timeoutMs for a signal; true when one came (and is consumed).
     */
    public synchronized boolean await(long timeoutMs) {
        // The deadline is fixed up front, so wakeups without a signal do not lengthen the total
        // wait.
        long end = System.currentTimeMillis() + timeoutMs;
        while (pending <= 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports the call as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        pending--;
        return true;
    }

    public synchronized void signal() {
        // Signals accumulate. Two signals before any await let two awaits return true, and the
        // constructor's count adds to them.
        pending++;
        notifyAll();
    }
}
