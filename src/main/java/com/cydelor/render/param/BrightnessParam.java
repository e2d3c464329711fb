package com.cydelor.render.param;

/** A brightness value. */
public class BrightnessParam extends EffectParam {
    public float value;

    @Override
    public boolean isEmpty() {
        // Never empty; a value of 0 still counts as set.
        return false;
    }
}
