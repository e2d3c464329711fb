package com.lanrovo.render.engine.view;

import android.graphics.RectF;

/** GL thread: stores the face rect and hands it to the engine. */
class FaceRectTask implements Runnable {
    private final RenderSurface rs;
    private final RectF rect;

    FaceRectTask(RenderSurface rs, RectF rect) {
        this.rs = rs;
        this.rect = rect;
    }

    @Override
    public void run() {
        // Stored even without an engine, so rs.faceRect holds the last rect handed in.
        rs.faceRect = rect;
        if (rs.engine != null) {
            rs.engine.setFaceRect(rect);
        }
        rs.requestRender();
    }
}
