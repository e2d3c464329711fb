package com.cydelor.render.param;

/** Two values sent together. */
public class PairValueParam extends EffectParam {
    public float first;
    public float second;

    @Override
    public boolean isEmpty() {
        // Never empty; first and second both at 0 still count as set.
        return false;
    }
}
