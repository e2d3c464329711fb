package com.lanrovo.render.engine.view;

/** GL thread: draws one more frame. */
class RedrawTask implements Runnable {
    private final RenderSurface rs;

    RedrawTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        // Changes no setting and runs even without an engine.
        rs.requestRender();
    }
}
