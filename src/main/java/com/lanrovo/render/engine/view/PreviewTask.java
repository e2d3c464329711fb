package com.lanrovo.render.engine.view;

/** GL thread: hands the decoded original to the engine as the source image and redraws. */
class PreviewTask implements Runnable {
    private final RenderSurface rs;

    PreviewTask(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // rs.originalBitmap is read when the task runs, and it replaces the engine's source
            // image.
            rs.engine.setImage(rs.originalBitmap);
        }
        rs.requestRender();
    }
}
