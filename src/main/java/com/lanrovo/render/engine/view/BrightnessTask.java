package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setBrightness) and redraws. */
class BrightnessTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    BrightnessTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Skipped before the engine exists or after release, and nothing remembers the value.
            rs.engine.setBrightness(value);
        }
        rs.requestRender();
    }
}
