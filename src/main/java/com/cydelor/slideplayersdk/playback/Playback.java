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
     * Adjust volume
     */
    void setVolume(float volume);

    /**
     * Mute or not video
     */
    void setMuted(boolean isMuted);
}
