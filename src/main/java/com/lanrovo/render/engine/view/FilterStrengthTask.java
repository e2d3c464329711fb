package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setFilterStrength) and redraws. */
class FilterStrengthTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    FilterStrengthTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Sent separately from FilterTask. Without an engine the value is lost, not replayed
            // later.
            rs.engine.setFilterStrength(value);
        }
        rs.requestRender();
    }
}
