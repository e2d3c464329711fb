package com.lanrovo.render.engine.view;

/** GL thread: the strength is already in rs.facialShapeLevel; hands that to the engine and redraws. */
class WhiteTask implements Runnable {
    private final RenderSurface rs;

    WhiteTask(RenderSurface rs, float value) {
        this.rs = rs;
    }

    @Override
    public void run() {
        // Reads rs.facialShapeLevel when the task runs, so a later write before then wins.
        if (rs.engine != null) {
            rs.engine.setFacialShapeLevel(rs.facialShapeLevel);
        }
        rs.requestRender();
    }
}
