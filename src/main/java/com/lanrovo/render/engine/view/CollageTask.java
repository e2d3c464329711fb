package com.lanrovo.render.engine.view;

import com.cydelor.mediabridgelib.bean.Collage;
import com.lanrovo.render.engine.util.CropTextureUtil;

/** GL thread: stores the collage that recorded frames are cropped by. */
class CollageTask implements Runnable {
    private final RenderSurface rs;
    private final Collage collage;

    CollageTask(RenderSurface rs, Collage collage) {
        this.rs = rs;
        this.collage = collage;
    }

    @Override
    public void run() {
        rs.collage = collage;
        // A crop helper exists only while a collage is set. Setting the collage to null also drops
        // the helper.
        rs.cropUtil = collage == null ? null : new CropTextureUtil();
        rs.requestRender();
    }
}
