package com.cydelor.render.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

/** Mixes in a second image, from a resource or a bitmap. */
public class AlphaMixParam extends EffectParam {
    public String resPath;
    public Bitmap bitmap;

    @Override
    public boolean isEmpty() {
        // Either source alone is enough; empty only when resPath is null or empty and bitmap is
        // null.
        return TextUtils.isEmpty(resPath) && bitmap == null;
    }
}
