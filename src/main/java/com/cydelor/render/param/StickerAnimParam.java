package com.cydelor.render.param;

import android.text.TextUtils;

/** An animated sticker resource and the groups it shows. */
public class StickerAnimParam extends EffectParam {
    public String resPath;
    public boolean isPreview;
    public int[][] groupIndexes;

    @Override
    public boolean isEmpty() {
        // Empty without a resource path, whatever groups are set.
        return TextUtils.isEmpty(resPath);
    }
}
