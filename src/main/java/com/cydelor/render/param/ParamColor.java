/*
 * Layer parameter with an RGB colour (each channel defaults to 255) and a label. It is empty only
 * when the label and resPath are both empty.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamColor extends ParamLayer {

    /**
     * RGB
     */
    public float red = 255;
    public float green = 255;
    public float blue = 255;

    public String label;

    public ParamColor() {
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(label) && super.isEmpty();
    }
}
