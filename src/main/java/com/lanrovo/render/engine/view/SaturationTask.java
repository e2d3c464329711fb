package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setSaturation) and redraws. */
class SaturationTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    SaturationTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Passing RenderDefaults.SATURATION, which is 1, is neutral. Without an engine the
            // value is lost.
            rs.engine.setSaturation(value);
        }
        rs.requestRender();
    }
}
