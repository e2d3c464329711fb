package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setSlimFaceStrength) and redraws. */
class SlimFaceTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    SlimFaceTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Sent to the engine alone; like eye strength, it is not kept in rs.facialShapeLevel.
            rs.engine.setSlimFaceStrength(value);
        }
        rs.requestRender();
    }
}
