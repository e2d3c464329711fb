package com.cydelor.render.param;

import android.graphics.Bitmap;

import com.cydelor.render.texture.GlTextureUtils;

/** An image laid over the frame at the param's alpha. */
public class BitmapParam extends EffectParam {
    public Bitmap bitmap;
    /**
     * GL never hands out 0 as a texture name, so the starting value marks no texture yet.
     */
    public int textureId = GlTextureUtils.emptyTextureId;

    @Override
    public boolean isEmpty() {
        return bitmap == null;
    }
}
