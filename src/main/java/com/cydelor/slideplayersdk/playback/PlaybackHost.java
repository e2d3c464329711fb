package com.cydelor.slideplayersdk.playback;

/**
 * Owner that prepares a playback and accepts tasks posted to it.
 */
public interface PlaybackHost {

    /**
     * Prepare the playback object
     */
    void prepare();

    /**
     * Resume playback
     */
    void resume();

    /**
     * Pauses whatever the host is running.
     */
    void pause();

    /**
     * Post a task to the playback host
     */
    void post(Runnable task);

    /**
     * Release resource
     */
    @Deprecated
    void release();
}
