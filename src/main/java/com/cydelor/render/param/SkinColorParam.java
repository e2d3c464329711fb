package com.cydelor.render.param;

import android.text.TextUtils;

/** A skin colour resource with its drawing values. */
public class SkinColorParam extends EffectParam {
    public String label;
    public String resPath;
    public float rotation;

    @Override
    public boolean isEmpty() {
        // Either a label or a resource path is enough to make it non-empty.
        return TextUtils.isEmpty(label) && TextUtils.isEmpty(resPath);
    }
}
