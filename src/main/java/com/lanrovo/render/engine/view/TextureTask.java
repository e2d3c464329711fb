package com.lanrovo.render.engine.view;

import android.graphics.Bitmap;

/** GL thread: hands the bitmap to the engine as the source image and redraws. */
class TextureTask implements Runnable {
    private final RenderSurface rs;
    private final Bitmap bitmap;

    TextureTask(RenderSurface rs, Bitmap bitmap) {
        this.rs = rs;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Replaces the source image like PreviewTask, but with a bitmap passed in directly.
            rs.engine.setImage(bitmap);
        }
        rs.requestRender();
    }
}
