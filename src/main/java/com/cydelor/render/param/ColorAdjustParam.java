package com.cydelor.render.param;

/** A colour adjustment: its type (2 vignette, 8 noise texture, others plain) and value. */
public class ColorAdjustParam extends EffectParam {
    public int type;
    public float value;
    public float value2;

    /** The strength sent with the adjustment type. */
    public float getValue() {
        // value2 is not part of this result.
        return value;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, whatever the type or value.
        return false;
    }
}
