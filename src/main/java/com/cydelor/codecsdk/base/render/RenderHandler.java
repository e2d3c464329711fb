package com.cydelor.codecsdk.base.render;

/**
 * Runs work on the render thread.
 */
public interface RenderHandler {
    /**
     * Implementations run runnable on the render thread.
     */
    void post(Runnable runnable);
}
