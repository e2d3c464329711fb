package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setColorTemperature) and redraws. */
class ColorTempTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    ColorTempTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // The value goes through as given. RenderDefaults.COLOR_TEMPERATURE is the neutral
            // setting.
            rs.engine.setColorTemperature(value);
        }
        rs.requestRender();
    }
}
