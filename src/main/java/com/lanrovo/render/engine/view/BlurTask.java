package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setBlur) and redraws. */
class BlurTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    BlurTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Without an engine the value is dropped rather than queued, yet the redraw still
            // happens.
            rs.engine.setBlur(value);
        }
        rs.requestRender();
    }
}
