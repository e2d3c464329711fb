package com.cydelor.codecsdk.base.bean;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * A decoded frame: bytes in FrameData's formats, or a GL texture (format 2 = 2D texture,
 * 6 = external OES texture) with its transform matrix.
 */
public class DecodedFrame extends FrameData {
    /**
     * -1 means no texture is attached; only formats 2 and 6 use it.
     */
    private int textureId = -1;
    /**
     * Starts as identity. getTextureMatrix returns this array itself, so writes to it change the
     * frame.
     */
    private final float[] textureMatrix = new float[16];
    private boolean valid;
    private long duration;

    public DecodedFrame(int width, int height, int format) {
        super(width, height, format);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    public boolean isTexture() {
        // Formats 2 and 6 are textures; every other format carries bytes.
        return getFormat() == 2 || getFormat() == 6;
    }

    public boolean isTextureFrame() {
        return isTexture();
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * 1 for an external OES texture, 0 for a 2D texture.
     */
    public int getTextureType() {
        // Matches getTextureTarget: format 6 gives 1 and the OES target; format 2 gives 0 and
        // GL_TEXTURE_2D.
        return getFormat() == 6 ? 1 : 0;
    }

    public int getTextureTarget() {
        return getFormat() == 6 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    public byte[] getPixels() {
        return getData();
    }

    public RectF getCropRect() {
        return getRegion();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setPts(long pts) {
        setTimestamp(pts);
    }

    public long getPts() {
        return getTimestamp();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Frees the data and marks the frame invalid; textureId and the matrix are left as they are.
     */
    public void release() {
        releaseData();
        valid = false;
    }
}
