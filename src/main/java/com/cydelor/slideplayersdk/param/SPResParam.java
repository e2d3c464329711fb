package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/**
 * A resource to put into a layer. The type tells the subclass: 1 image, 2 video, 3 audio, 4 text;
 * 0 is invalid and ignored.
 */
public class SPResParam {
    public int layerId;
    public String resId;
    public String path;
    public String thumbPath;
    public RectF cropArea;
    public float resStart;
    public float resDuration;

    /**
     * A plain SPResParam reports 0, so only subclasses carry a usable type.
     */
    public int getResType() {
        return 0;
    }
}
