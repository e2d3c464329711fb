package com.lanrovo.render.engine.view;

/** GL thread: hands the texture bitmap and strength to the engine and redraws. */
class TextureSetTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    TextureSetTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // rs.textureBitmap is read when the task runs; the strength was fixed when the task
            // was made.
            rs.engine.setTexture(rs.textureBitmap, value);
        }
        rs.requestRender();
    }
}
