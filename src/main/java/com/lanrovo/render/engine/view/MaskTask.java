package com.lanrovo.render.engine.view;

import android.graphics.Bitmap;

/** GL thread: hands the mask to the engine and redraws. */
class MaskTask implements Runnable {
    private final RenderSurface rs;
    private final Bitmap bitmap;

    MaskTask(RenderSurface rs, Bitmap bitmap) {
        this.rs = rs;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // The bitmap reference is handed over as is; no copy is made here.
            rs.engine.setMaskMix(bitmap);
        }
        rs.requestRender();
    }
}
