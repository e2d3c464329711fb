package com.lanrovo.render.engine.view;

/** Main thread: marks the surface ready once the engine exists. */
class InitTask implements Runnable {
    private final RenderSurface rs;

    InitTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        // Stays true after release, which sets released instead of clearing this.
        rs.ready = true;
    }
}
