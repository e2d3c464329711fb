package com.cydelor.slideplayersdk.param;

import android.graphics.Bitmap;

public class SPImageParam extends SPResParam {
    public Bitmap imageBitmap;
    public int bgColor;

    @Override
    public int getResType() {
        // 1 is the image type in SPResParam's numbering.
        return 1;
    }
}
