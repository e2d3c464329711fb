package com.cydelor.nativeslide;

/**
 * Called by the native slide engine: onReady once all layers are loaded and GL is set up,
 * onState with 0 play, 1 resume, 2 pause, 3 stop.
 */
public interface NativeSlideCallback {
    void onReady();

    /**
     * Compare status with 0..3 as listed above; no constants are defined for them.
     */
    void onState(int status);
}
