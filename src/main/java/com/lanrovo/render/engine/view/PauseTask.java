package com.lanrovo.render.engine.view;

/** GL thread: pauses the engine. */
class PauseTask implements Runnable {
    private final RenderSurface rs;

    PauseTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        // No redraw is requested here, unlike the settings tasks.
        if (rs.engine != null) {
            rs.engine.onPause();
        }
    }
}
