package com.lanrovo.render.engine.view;

/** GL thread: hands the beautified bitmap to the engine as the source image and redraws. */
class BeautifyDoneTask implements Runnable {
    private final RenderSurface rs;

    BeautifyDoneTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        // rs.beautifiedBitmap is read when the task runs, not when it is posted.
        if (rs.engine != null) {
            rs.engine.setImage(rs.beautifiedBitmap);
        }
        rs.requestRender();
    }
}
