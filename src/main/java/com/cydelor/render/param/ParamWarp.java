/*
 * Warp parameters: a resource path and default x-offset, y-offset and alpha arrays of five entries
 * each. Empty when resPath is null or empty.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamWarp extends EffectParam {

    public String resPath;
    public float[] xOffsets = new float[]{-1, 1, 0.5f, 0.5f, -0.5f};
    public float[] yOffsets = new float[]{0, 0, 1, -1, 1};
    public float[] alphas = new float[]{0, 0, 0, 0, 0};


    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(resPath);
    }

}
