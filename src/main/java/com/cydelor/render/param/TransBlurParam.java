package com.cydelor.render.param;

import android.graphics.PointF;

/** A moving blur: sampling, centre, angle, blur sizes, strength and scale. */
public class TransBlurParam extends EffectParam {
    public float sampleX = 1f;
    public float sampleY = 1f;
    public PointF center = new PointF(0.5f, 0.5f);
    public float angle;
    public float blurX;
    public float blurY;
    public float strength;
    public float scale = 1f;

    @Override
    public boolean isEmpty() {
        // Sampling, centre, angle and scale don't count; any non-zero strength or blur size makes
        // it non-empty.
        return strength == 0 && blurX == 0 && blurY == 0;
    }
}
