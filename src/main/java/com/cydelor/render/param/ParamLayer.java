/*
 * Base layer parameters: a resource path plus position, rotation, flip, blend mode and scale. By
 * default the scale is 1, the layer is unflipped and the blend mode is 0. It is empty when resPath
 * is null or empty.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamLayer extends EffectParam {

    public String resPath;

    /**
     * 位置、旋转、缩放
     */
    public float posX;
    public float posY;
    public boolean isFlipped = false;
    public float rotation;
    public int blendMode = 0;
    public float scaleX = 1;
    public float scaleY = 1;


    public ParamLayer() {
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(resPath);
    }
}
