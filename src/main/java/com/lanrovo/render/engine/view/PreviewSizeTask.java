package com.lanrovo.render.engine.view;

/** GL thread: stores the preset picture size and hands it to the engine. */
class PreviewSizeTask implements Runnable {
    private final RenderSurface rs;
    private final int width;
    private final int height;

    PreviewSizeTask(RenderSurface rs, int width, int height) {
        this.rs = rs;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Kept on rs even without an engine, so presetWidth and presetHeight hold the last
        // requested size.
        rs.presetWidth = width;
        rs.presetHeight = height;
        if (rs.engine != null) {
            rs.engine.setPictureSize(width, height);
        }
        rs.requestRender();
    }
}
