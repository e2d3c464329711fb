package com.cydelor.slideplayersdk.callback;

import com.cydelor.slideplayersdk.bean.FrameTime;

/**
 * The slide event listener after creating the slide
 */
public interface SlideEventListener {
    /**
     * After the template resource is processed
     */
    void onPrepared();

    /**
     * After the resource is released
     */
    void onReleased();

    /**
     * After the slide starts
     */
    void onStarted();

    /**
     * After the slide pauses
     */
    void onPaused();

    /**
     * After the slide continues playing
     */
    void onResumed();

    /**
     * After the slide is stopped
     */
    void onStopped();

    /**
     * The callback when template playback is progress
     *
     * @param pts The progress of the slide
     */
    void onProgress(int pts);

    /**
     * The callback when template updates the ready state
     *
     * @param isReady Template ready
     */
    void onReadyChanged(boolean isReady);

    /**
     * The callback when template is rendered
     */
    void onRendered();

    /**
     * The callback when template playback finishes
     */
    void onCompleted();

    /**
     * The callback when page index change
     */
    void onPageChanged(int index);

    /**
     * The currently updating frame callback
     */
    void onFrameUpdate(FrameTime time);

    /**
     * The currently seeking frame callback
     */
    void onFrameSeek(FrameTime time);

    /**
     * GL thread runs template task callback event
     *
     * @param runnable Task to run
     * @param sync     Synchronous or not
     */
    void runOnRender(Runnable runnable, boolean sync);

    /**
     * The callback when template playback error occurs
     *
     * @param err Error code
     * @param msg error description
     */
    void onError(int err, String msg);
}
