package com.lanrovo.render.engine.view;

/** Image thread: decodes the JPEG and hands it on (RenderSurface.setImage(byte[])). */
class ImageAsyncTask implements Runnable {
    private final RenderSurface rs;
    private final byte[] jpeg;

    ImageAsyncTask(RenderSurface rs, byte[] jpeg) {
        this.rs = rs;
        this.jpeg = jpeg;
    }

    @Override
    public void run() {
        // The jpeg array is passed on uncopied, so the caller must not reuse it before this runs.
        rs.setImage(jpeg);
    }
}
