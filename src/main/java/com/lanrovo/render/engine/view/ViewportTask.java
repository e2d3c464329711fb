package com.lanrovo.render.engine.view;

import com.lanrovo.render.engine.viewport.Viewport;

/** GL thread: stores the viewport frames are drawn into. */
class ViewportTask implements Runnable {
    private final RenderSurface rs;
    private final Viewport viewport;

    ViewportTask(RenderSurface rs, Viewport viewport) {
        this.rs = rs;
        this.viewport = viewport;
    }

    @Override
    public void run() {
        // Stored on rs only and never handed to the engine here, so no engine check is needed.
        rs.viewport = viewport;
        rs.requestRender();
    }
}
