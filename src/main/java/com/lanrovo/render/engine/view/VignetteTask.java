package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setVignette) and redraws. */
class VignetteTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    VignetteTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // The value goes to the engine unchanged. With no engine it is dropped and only the
            // redraw runs.
            rs.engine.setVignette(value);
        }
        rs.requestRender();
    }
}
