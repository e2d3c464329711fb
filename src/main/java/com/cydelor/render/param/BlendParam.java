package com.cydelor.render.param;

/** A blend mode (mode) with its intensity (edit) or alpha (camera). */
public class BlendParam extends EffectParam {
    public float intensity;

    @Override
    public boolean isEmpty() {
        // Never empty; an intensity of 0 still counts as set.
        return false;
    }
}
