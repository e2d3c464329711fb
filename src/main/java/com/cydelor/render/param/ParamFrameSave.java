/*
 * Holds settings for saving a rendered frame: the destination path, the source and result bitmaps,
 * camera facing, mirroring, picture rotation and tools to leave out. getRotationIndex combines
 * rotation and facing into an index from 0 to 3.
 */
package com.cydelor.render.param;

import android.graphics.Bitmap;

import java.util.Arrays;

public class ParamFrameSave extends EffectParam {

    public String savePath;

    public Bitmap savedBitmap = null;
    
    public Bitmap sourceBitmap;

    public int picRotation = 90;

    public boolean isBackCam = true;

    public boolean isMirrored;

    public boolean isOriginal = false;

    public int[] excludeTools = null;

    public ParamFrameSave() {
    }

    /**
     * Never empty, so a frame save is kept even when no fields are set.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The back camera maps 90, 0, 270 and 180 to 0, 1, 2 and 3. The front camera maps 270, 0, 90
     * and 180 the same way. Any other angle, e.g. 45, gives 0. Example: the front camera at 90
     * returns 2.
     */
    public int getRotationIndex() {
        int value;
        if (isBackCam) {
            if (picRotation == 90) {
                value = 0;
            } else if (picRotation == 180) {
                value = 3;
            } else if (picRotation == 270) {
                value = 2;
            } else if (picRotation == 0) {
                value = 1;
            } else {
                value = 0;
            }
        } else {
            if (picRotation == 270) {
                value = 0;
            } else if (picRotation == 180) {
                value = 3;
            } else if (picRotation == 90) {
                value = 2;
            } else if (picRotation == 0) {
                value = 1;
            } else {
                value = 0;
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return "ParamFrameSave{" +
                "savePath='" + savePath + '\'' +
                ", picRotation=" + picRotation +
                ", isBackCam=" + isBackCam +
                ", isOriginal=" + isOriginal +
                ", excludeTools=" + Arrays.toString(excludeTools) +
                '}';
    }
}
