package com.lanrovo.render.engine.view;

/** GL thread: hands the blur bitmap and strength to the engine and redraws. */
class BlurBitmapTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    BlurBitmapTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // rs.blurBitmap is read when the task runs; the strength was fixed when the task was
            // made.
            rs.engine.setBlur(rs.blurBitmap, value);
        }
        rs.requestRender();
    }
}
