/*
 * Texture overlay whose alpha defaults to 0.5; empty when resPath is null or empty.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamTexture extends EffectParam {

    public String resPath;

    public float alpha = 0.5f;

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(resPath);
    }
}
