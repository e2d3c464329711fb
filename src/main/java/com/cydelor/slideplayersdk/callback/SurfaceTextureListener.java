package com.cydelor.slideplayersdk.callback;

import android.graphics.SurfaceTexture;

/**
 * The SurfaceTexture listener
 */
public interface SurfaceTextureListener {

    /**
     * The callback when surface is created
     */
    void onSurfaceCreated(SurfaceTexture surfaceTexture, int width, int height);

    /**
     * The callback when surface is destroyed
     */
    void onSurfaceDestroyed(SurfaceTexture surfaceTexture);

    /**
     * The callback when surface changed
     */
    void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height);
}
