package com.cydelor.bzmedia.glutils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cydelor.bzmedia.TextureUtil;

/**
 * GL helpers of the media library; they need a current GL context.
 */
public class BZOpenGlUtils {

    /**
     * Uploads the bitmap into a new 2D texture; -1 for a missing or recycled bitmap.
     */
    public static int loadTexture(Bitmap bitmap) {
        // Returns -1 before any GL call, so no texture name is used up.
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping with no mipmaps lets OpenGL ES 2.0 sample textures whose sides are not powers
        // of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinds so that later GL calls do not change this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static boolean detectOpenGLES30() {
        return TextureUtil.detectOpenGLES30();
    }
}
