/*
 * Holds a SurfaceTexture together with a GL texture name and moves the SurfaceTexture on and off a
 * GL context. createTexture makes an external OES texture with linear filtering and edge clamping.
 * generateTexture stores its id, attachToGlContext binds the SurfaceTexture to it, and
 * detachFromGlContext and releaseTexture undo these steps in that order. The GL calls act on
 * whichever context is current on the calling thread. Exceptions from the SurfaceTexture calls are
 * caught and printed rather than thrown.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.cydelor.common.utils.LogUtils;

class SurfaceTextureWrapper {

    /**
     * Set at most once; later setFrameListener calls leave the first listener in place.
     */
    SurfaceTexture.OnFrameAvailableListener frameListener;
    public SurfaceTexture texture;
    /**
     * 0 means no texture exists; attach and detach both do nothing while it is 0.
     */
    public int textureId;

    /**
     * Generates one texture name and binds it as GL_TEXTURE_EXTERNAL_OES, the target a
     * SurfaceTexture must be attached to, then sets linear filtering and clamp-to-edge on it.
     */
    static int createTexture() {
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

        float mMinFilter = (float) GLES20.GL_LINEAR;
        float mMagFilter = (float) GLES20.GL_LINEAR;
        int mWrapS = GLES20.GL_CLAMP_TO_EDGE;
        int mWrapT = GLES20.GL_CLAMP_TO_EDGE;

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, mMinFilter);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, mMagFilter);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, mWrapS);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, mWrapT);

        return textures[0];
    }

    static void deleteGlTexture(int oldTexture) {
        // GL_NONE is 0, which is never a generated texture name, so there is nothing to delete.
        if (oldTexture == GLES20.GL_NONE) {
            return;
        }

        int[] textures = new int[1];
        textures[0] = oldTexture;
        GLES20.glDeleteTextures(1, textures, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public void attachToGlContext() {
        // Attaching needs both a SurfaceTexture and a generated texture id.
        if ((this.texture != null) && (this.textureId != 0)) {
            try {
                LogUtils.debug("SurfaceTextureWrapper", "attachSurfaceTexture");
                this.texture.attachToGLContext(this.textureId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void generateTexture() {
        this.textureId = createTexture();
    }

    public void releaseTexture() {
        // Only positive ids are deleted. The id is reset to 0 either way, so a repeated call does
        // nothing.
        if (this.textureId > 0) {
            deleteGlTexture(this.textureId);
        }
        this.textureId = 0;
    }

    public void detachFromGlContext() {
        if ((this.texture != null) && (this.textureId != 0)) {
            try {
                LogUtils.debug("SurfaceTextureWrapper", "detachSurfaceTexture");
                this.texture.detachFromGLContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateTexImage() {
        if (this.texture != null) {
            try {
                LogUtils.debug("SurfaceTextureWrapper", "updateSurfaceTexture");
                // Latches the newest frame produced by the decoder into the bound texture.
                this.texture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    boolean hasFrameListener() {
        return frameListener != null;
    }

    public void release() {
        if (this.texture != null) {
            try {
                LogUtils.debug("SurfaceTextureWrapper", "releaseSurfaceTexture");
                this.texture.release();
                // The reference is cleared only when release did not throw.
                this.texture = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        if (frameListener != null) {
            return;
        }
        frameListener = listener;
        // Without a SurfaceTexture yet, the listener is only stored and is not installed on
        // anything.
        if (texture != null) {
            texture.setOnFrameAvailableListener(listener);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        // A null surface is ignored and the current one is kept.
        if (surface == null) {
            return;
        }
        LogUtils.debug("SurfaceTextureWrapper", "setSurfaceTexture");
        this.texture = surface;
    }
}
