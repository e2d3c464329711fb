package com.lanrovo.render.engine.view;

/** GL thread: releases the engine; the surface takes no more images. */
class ReleaseTask implements Runnable {
    private final RenderSurface rs;

    ReleaseTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            rs.engine.release();
        }
        // Cleared after release, so every other task's null check skips the engine from then on.
        rs.engine = null;
        rs.released = true;
    }
}
