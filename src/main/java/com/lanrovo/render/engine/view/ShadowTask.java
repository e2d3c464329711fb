package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setShadow) and redraws. */
class ShadowTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    ShadowTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Passing RenderDefaults.SHADOW, which is 0, is neutral. The value is dropped when no
            // engine exists.
            rs.engine.setShadow(value);
        }
        rs.requestRender();
    }
}
