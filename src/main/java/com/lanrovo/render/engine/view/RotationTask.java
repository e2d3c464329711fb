package com.lanrovo.render.engine.view;

/** GL thread: stores the image rotation and preview mirroring and hands them to the engine. */
class RotationTask implements Runnable {
    private final RenderSurface rs;
    private final int rotation;
    private final boolean mirror;

    RotationTask(RenderSurface rs, int rotation, boolean mirror, boolean useSrcMarks) {
        this.rs = rs;
        this.rotation = rotation;
        this.mirror = mirror;
    }

    @Override
    public void run() {
        // Stored on rs before the engine call and kept even without an engine, so the last
        // rotation and mirroring requested stay readable.
        rs.imageRotation = rotation;
        rs.previewMirror = mirror;
        if (rs.engine != null) {
            rs.engine.setImageRotation(rotation, mirror);
        }
        rs.requestRender();
    }
}
