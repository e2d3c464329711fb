package com.cydelor.bzmedia.bean;

/**
 * A GL texture and its size.
 */
public class TextureInfo {
    /**
     * A plain holder; nothing here checks that the id is a live texture or that the size matches
     * it.
     */
    private int textureID;
    private int textureWidth;
    private int textureHeight;

    public int getTextureID() {
        return textureID;
    }

    public void setTextureID(int textureID) {
        this.textureID = textureID;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }
}
