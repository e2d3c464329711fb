package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A watermark drawn from a drawable resource. */
public class Watermark {
    public int resId;

    public Bitmap getImage(Resources res) {
        // The resource is decoded anew on every call; the result is null when it cannot be
        // decoded.
        return BitmapFactory.decodeResource(res, resId);
    }
}
