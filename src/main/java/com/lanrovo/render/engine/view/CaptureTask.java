package com.lanrovo.render.engine.view;

import android.graphics.Bitmap;

/** Main thread: hands a captured original and beautified frame to the capture callback. */
class CaptureTask implements Runnable {
    private final RenderSurface rs;
    private final Bitmap original;
    private final Bitmap beauty;

    CaptureTask(RenderSurface rs, Bitmap original, Bitmap beauty) {
        this.rs = rs;
        this.original = original;
        this.beauty = beauty;
    }

    @Override
    public void run() {
        // Without a callback, both bitmaps are dropped here and neither is recycled.
        if (rs.captureCallback != null) {
            rs.captureCallback.onCaptured(original, beauty);
        }
    }
}
