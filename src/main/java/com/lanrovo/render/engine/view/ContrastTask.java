package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setContrast) and redraws. */
class ContrastTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    ContrastTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Passing RenderDefaults.CONTRAST, which is 1, is neutral. Without an engine the value
            // is dropped.
            rs.engine.setContrast(value);
        }
        rs.requestRender();
    }
}
