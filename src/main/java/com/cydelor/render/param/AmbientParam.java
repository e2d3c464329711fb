package com.cydelor.render.param;

import android.text.TextUtils;

/** A light-beam overlay with its rotation, scale and offset. */
public class AmbientParam extends EffectParam {
    public String resPath;
    public float rotate;
    /**
     * scale starts at 1 and the other transforms at 0, so unset values change nothing.
     */
    public float scale = 1f;
    public float transX;
    public float transY;

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(resPath);
    }
}
