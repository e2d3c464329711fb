package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setEnlargeEyeStrength) and redraws. */
class EnlargeEyeTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    EnlargeEyeTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Eye strength goes to the engine alone and is not stored in rs.facialShapeLevel.
            rs.engine.setEnlargeEyeStrength(value);
        }
        rs.requestRender();
    }
}
