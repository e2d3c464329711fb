/*
 * Carries a single index, default 0, and is never reported as empty.
 */
package com.cydelor.render.param;

public class ParamIndex extends EffectParam {

    public int index = 0;

    @Override
    public boolean isEmpty() {
        return false;
    }
}
