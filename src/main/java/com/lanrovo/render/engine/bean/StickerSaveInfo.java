package com.lanrovo.render.engine.bean;

import android.graphics.Point;

/**
 * What a camera shot recorded for its sticker (orientation, mirroring, picture size, face marks,
 * sticker), replayed by the render surface when the picture is edited. Marks are kept as given;
 * nothing in the tree records any, so the conversions hand them back unchanged.
 */
public class StickerSaveInfo {
    /**
     * The fields are public and set directly; only the picture size has a setter.
     */
    public int picOrientation, rotation, previewRotation;
    public boolean frontCamera, saveMirror, previewMirror;
    public int pictureWidth, pictureHeight;
    public float[][] marks, marks66, marks3D, trans, eulerAngle;
    public float[] imageScale;
    public String currentStickerRes;
    public int[][] currentShow;

    public int getPicOrientation() { return picOrientation; }
    public int getRotation() { return rotation; }
    public int getPreviewRotation() { return previewRotation; }
    public boolean isFrontCamera() { return frontCamera; }
    public boolean isSaveMirror() { return saveMirror; }
    public boolean isPreviewMirror() { return previewMirror; }

    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    /** The picture size cropped to the given width/height aspect. */
    public Point getConvertPictureSize(float aspect) {
        int w = pictureWidth;
        int h = pictureHeight;
        if (aspect > 0 && w > 0 && h > 0) {
            // Multiplying by 1f avoids integer division of the two ints.
            if (w * 1f / h > aspect) {
                // The cast truncates toward zero, so the cropped side may come out one pixel
                // short.
                w = (int) (h * aspect);
            } else {
                h = (int) (w / aspect);
            }
        }
        return new Point(w, h);
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this object too.
     */
    public float[][] getConvertMarks(float aspect) { return marks; }
    public float[][] getConvert66Marks(float aspect) { return marks66; }
    public float[][] getConvert3DMarks(float aspect) { return marks3D; }
    public float[][] getConvertTrans(float aspect) { return trans; }
    public float[][] getEulerAngel() { return eulerAngle; }
    public float[] getImageScale() { return imageScale; }
    public String getCurrentStickerRes() { return currentStickerRes; }
    public int[][] getCurrentShow() { return currentShow; }
}
