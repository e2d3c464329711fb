package com.lanrovo.render.engine.view;

/** GL thread: hands rs.facialShapeLevel to the engine and redraws. */
class FacialShapeTask implements Runnable {
    private final RenderSurface rs;

    FacialShapeTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Shares rs.facialShapeLevel with BeautyTask; both send whatever it holds when they
            // run.
            rs.engine.setFacialShapeLevel(rs.facialShapeLevel);
        }
        rs.requestRender();
    }
}
