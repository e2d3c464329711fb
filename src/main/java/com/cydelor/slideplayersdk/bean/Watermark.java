package com.cydelor.slideplayersdk.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Watermark image and its place in the output, normalised to 0..1.
 */
public class Watermark {
    /**
     * Both fields are public and set directly. getRect returns this same instance, not a copy.
     */
    public Bitmap bitmap;
    public RectF rect;

    public RectF getRect() {
        return rect;
    }
}
