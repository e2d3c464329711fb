package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/**
 * A layer to add. Its fields carry the layer data: rotation = layer type (5, 6 or 7), flipped =
 * load flag, originalWidth = blend, originalHeight = dynamic text start.
 */
public class ResCropParam {
    public String path;
    /**
     * Read only for image layers (7), where it becomes the view's ROI.
     */
    public RectF cropArea;
    public int rotation;
    public boolean flipped;
    public int originalWidth;
    public int originalHeight;
}
