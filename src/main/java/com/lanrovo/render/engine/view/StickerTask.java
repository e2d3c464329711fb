package com.lanrovo.render.engine.view;

import com.lanrovo.render.engine.sticker.StickerBundle;

/** GL thread: hands the sticker to the engine and redraws. */
class StickerTask implements Runnable {
    private final RenderSurface rs;
    private final String sticker;
    private final StickerBundle bundle;

    StickerTask(RenderSurface rs, String sticker, StickerBundle bundle) {
        this.rs = rs;
        this.sticker = sticker;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // The bundle goes through unopened with the resource name. This task stores neither on
            // rs, so without an engine both are lost.
            rs.engine.setSticker(sticker, bundle);
        }
        rs.requestRender();
    }
}
