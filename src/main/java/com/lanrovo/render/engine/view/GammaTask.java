package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setGamma) and redraws. */
class GammaTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    GammaTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Passing RenderDefaults.GAMMA, which is 1, is neutral. The value is dropped when no
            // engine exists.
            rs.engine.setGamma(value);
        }
        rs.requestRender();
    }
}
