/*
 * Renders the inherited effect chain onto bitmaps. setSourceBitmap uploads the source into a GL
 * texture and sizes the native player to it. resetWithBitmap then refreshes and updates every
 * effect and renders the result into a target bitmap. The texture id is kept between calls; pause,
 * resume and destroy each set it back to the empty id.
 */
package com.cydelor.render.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.texture.GlTextureUtils;

public class BitmapRenderer extends ParamRenderer {
    private Bitmap sourceBitmap;
    private int textureId;

    public BitmapRenderer(Context context) {
        // Each instance creates its own NativePlayer, which destroy both resets and releases.
        super(context, new NativePlayer(context, false, 0));
        textureId = GlTextureUtils.emptyTextureId;
    }

    private static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public void destroy() {
        markAllDirty();
        if (GlTextureUtils.emptyTextureId != textureId) {
            GlTextureUtils.deleteTexture(textureId);
        }
        textureId = GlTextureUtils.emptyTextureId;
        nativePlayer.reset();
        nativePlayer.release();
    }

    public void resetWithBitmap(Bitmap bitmap) {
        // The stored source and the target must each be non-null and not recycled, otherwise
        // nothing renders, so setSourceBitmap has to run first.
        if (isBitmapInvalid(sourceBitmap) || isBitmapInvalid(bitmap)) return;
        nativePlayer.beginRender();
        refreshAll();
        updateAll();
        nativePlayer.renderToBitmap(bitmap);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        onEffectUpdated(width, height);

        // The first source creates a texture; later sources reuse the same id and only upload new
        // pixels.
        if (GlTextureUtils.emptyTextureId == textureId) {
            textureId = GlTextureUtils.loadBitmapTexture(bitmap);
        } else {
            GlTextureUtils.uploadBitmap(bitmap, textureId);
        }
        nativePlayer.setSourceTexture(textureId, width, height);
        nativePlayer.setSize(width, height);
    }

    @Override
    public void pause() {
        super.pause();
        textureId = GlTextureUtils.emptyTextureId;
        nativePlayer.pause();
    }

    @Override
    public void resume() {
        super.resume();
        if (GlTextureUtils.emptyTextureId != textureId) {
            GlTextureUtils.deleteTexture(textureId);
        }
        textureId = GlTextureUtils.emptyTextureId;
    }
}
