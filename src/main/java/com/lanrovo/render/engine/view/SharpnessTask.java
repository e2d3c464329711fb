package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setSharpness) and redraws. */
class SharpnessTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    SharpnessTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Passing RenderDefaults.SHARPNESS, which is 0, is neutral. Without an engine only the
            // redraw runs.
            rs.engine.setSharpness(value);
        }
        rs.requestRender();
    }
}
