package com.lanrovo.render.engine.view;

/** GL thread: makes an NV21 frame and its face marks the surface's current frame, then redraws. */
class ImageTask implements Runnable {
    private final RenderSurface rs;
    private final byte[] yuv;
    private final int width;
    private final int height;
    private final float[][] points;
    private final float[][] trans;
    private final float[][] marks66;
    private final float[][] marks3D;
    private final float[][] euler;
    private final float[] angle;

    ImageTask(RenderSurface rs, byte[] yuv, int width, int height, float[][] points, float[][] trans,
              float[][] marks66, float[][] marks3D, float[][] euler, float[] angle) {
        this.rs = rs;
        this.yuv = yuv;
        this.width = width;
        this.height = height;
        this.points = points;
        this.trans = trans;
        this.marks66 = marks66;
        this.marks3D = marks3D;
        this.euler = euler;
        this.angle = angle;
    }

    @Override
    public void run() {
        // The arrays are stored as given, not copied. A caller refilling them for a later frame
        // would change this frame's data.
        rs.frameData = yuv;
        rs.imageWidth = width;
        rs.imageHeight = height;
        rs.nextMarks = points;
        rs.nextMarksTrans = trans;
        rs.nextMarks66 = marks66;
        rs.nextMarks3D = marks3D;
        rs.nextMarksEuler = euler;
        rs.nextEulerAngle = angle;
        // commitMarks comes last, so it sees this frame's size and every next* field together. No
        // redraw is requested here directly.
        rs.commitMarks();
    }
}
