package com.cydelor.render.param;

/** A background style (type; 5 is the glass texture) and its strength. */
public class BackgroundParam extends EffectParam {
    public int type;
    public float strength;

    @Override
    public boolean isEmpty() {
        // Type 0 means no background, whatever the strength.
        return type == 0;
    }
}
