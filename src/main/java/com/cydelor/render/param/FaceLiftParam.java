package com.cydelor.render.param;

import android.text.TextUtils;

/** A face-lift resource (with its index) and its values. */
public class FaceLiftParam extends EffectParam {
    public String resPath;
    public int index;
    public float x;
    public float y;
    public float ratio;
    public float value;

    /**
     * index, x, y and ratio are not part of this value.
     */
    public float getValue() {
        return value;
    }

    @Override
    public boolean isEmpty() {
        // Empty without a resource, whatever value holds.
        return TextUtils.isEmpty(resPath);
    }
}
