package com.cydelor.render.param;

/** A beauty type with its level (edit) or intensity (camera). */
public class BeautyParam extends EffectParam {
    public int type;
    public float level;
    public float intensity;

    @Override
    public boolean isEmpty() {
        // Empty only when level and intensity are both 0; type is not consulted.
        return level == 0 && intensity == 0;
    }
}
