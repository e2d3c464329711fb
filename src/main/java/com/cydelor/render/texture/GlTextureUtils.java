package com.cydelor.render.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/** GL textures made from bitmaps. */
public final class GlTextureUtils {
    /**
     * Public and not final. glGenTextures never returns 0, so 0 stands for no texture.
     */
    public static int emptyTextureId = 0;

    private GlTextureUtils() {
    }

    /**
     * Needs a current GL context; the bitmap is left as it is.
     */
    public static int loadBitmapTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2 samples non-power-of-two textures only with clamp-to-edge and no mipmaps, which
        // this setup meets.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    public static void uploadBitmap(Bitmap bitmap, int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Keeps the texture's size; the bitmap must fit inside the size the texture was made with.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
    }

    public static void deleteTexture(int textureId) {
        // GL ignores 0 and names not in use.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public static int loadBitmapTextureAndRecycle(Bitmap bitmap, boolean recycle) {
        int id = loadBitmapTexture(bitmap);
        if (recycle) {
            // After this the bitmap can't be drawn or uploaded again.
            bitmap.recycle();
        }
        return id;
    }

    public static boolean isTexture(int textureId) {
        return GLES20.glIsTexture(textureId);
    }
}
