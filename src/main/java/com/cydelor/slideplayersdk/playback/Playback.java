package com.cydelor.slideplayersdk.playback;

/**
 * Common controls for one playback; play starts, resume continues after pause, destroy releases
 * resources.
 */
public interface Playback {

    /**
     * Start playback
     */
    void play();

    /**
     * Resume playback
     */
    void resume();

    /**
     * Pause playback
     */
    void pause();

    /**
     * Stop playback
     */
    void stop();

    /**
     * Release resource
     */
    void destroy();

    /**
     * Seek to a time in milliseconds
     */
    void seekTo(float timeMs);

    /**
     * Hold (true) or release (false) a seek
     */
    void setSeeking(boolean seeking);
}
