/*
 * Plain holder for a texture's size, format and GL texture id.
 */
package com.cydelor.opengllib.texture;

public class TextureParams {
    public int width;
    public int height;
    public int format;
    public int textureId;
}
