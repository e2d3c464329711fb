/*
 * Holds one image's edit settings (blur, filter, brightness, contrast, saturation, noise and
 * vignette) as a Serializable bean. Each float setter also stores an int on a 0 to 100 scale, so
 * the two stay in step only when values go through the setters. The defaults are brightness 0.5
 * and contrast and saturation 1.0, and each of these maps to 50.
 */
package com.cydelor.storyart.manager;

import com.cydelor.storyart.blur.BlurParam;
import com.cydelor.storyart.filter.ImageFilter;

import java.io.Serializable;

public class EditorParameters implements Serializable {
    private BlurParam blur;
    private float mBrightnessStrength = 0.5f;
    private float mContrastStrength = 1.0f;
    private float mSaturationStrength = 1.0f;
    private int mIntBrightnessStrength = 50;
    private int mIntContrastStrength   = 50;
    private int mIntSaturationStrength = 50;

    private static int brightnessToInt(float strength) {
        // Maps -0.5..1.5 onto 0..100. For example, 0.0 gives 25, 0.5 gives 50 and 1.5 gives 100.
        return (int) (50 * (strength + 0.5f));
    }

    private static int contrastToInt(float strength) {
        // Maps 0.5..1.5 onto 0..100, with 1.0 giving 50.
        return (int) (100 * (strength - 0.5f));
    }

    private static int saturationToInt(float strength) {
        // Maps 0..2 onto 0..100, with 1.0 giving 50.
        return (int) (100 * (strength / 2f));
    }

    private ImageFilter filter;
    /**
     * Noise and vignette default to 0 in both forms. Their setters scale by 100, so 0.5 gives 50.
     */
    private float mNoiseStrength;
    private float mVignetteStrength;
    private int mIntNoiseStrength;
    private int mIntVignetteStrength;

    private String imgPath;
    private String thumbnail;

    public BlurParam getBlur() {
        return blur;
    }

    public float getBrightnessStrength() {
        return mBrightnessStrength;
    }

    public float getContrastStrength() { return mContrastStrength; }

    public ImageFilter getFilter() {
        // Built on first read, so this never returns null. The new default filter is kept, and
        // setting null only makes the next read build a fresh one.
        if (filter == null) {
            filter = new ImageFilter();
        }
        return filter;
    }

    public int getIntBrightnessStrength() { return mIntBrightnessStrength; }

    public int getIntContrastStrength() { return mIntContrastStrength; }

    public int getIntNoiseStrength() {
        return mIntNoiseStrength;
    }

    public int getIntSaturationStrength() { return mIntSaturationStrength; }

    public int getIntVignetteStrength() {
        return mIntVignetteStrength;
    }

    public float getNoiseStrength() {
        return mNoiseStrength;
    }

    public float getSaturationStrength() { return mSaturationStrength; }

    public float getVignetteStrength() {
        return mVignetteStrength;
    }

    public void setBlur(BlurParam blur) {
        this.blur = blur;
    }

    public void setBrightnessStrength(float brightnessStrength) {
        mBrightnessStrength = brightnessStrength;
        // The cast truncates. For example, 0.509 gives 50.45, which becomes 50, so small float
        // changes may leave the int unchanged.
        mIntBrightnessStrength = brightnessToInt(brightnessStrength);
    }

    public void setContrastStrength(float contrastStrength) {
        mContrastStrength = contrastStrength;
        mIntContrastStrength = contrastToInt(contrastStrength);
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public void setNoiseStrength(float noiseStrength) {
        mNoiseStrength = noiseStrength;
        mIntNoiseStrength = (int) (noiseStrength * 100);
    }

    public void setSaturationStrength(float saturationStrength) {
        mSaturationStrength = saturationStrength;
        mIntSaturationStrength = saturationToInt(saturationStrength);
    }

    public void setVignetteStrength(float vignetteStrength) {
        this.mVignetteStrength = vignetteStrength;
        mIntVignetteStrength = (int) (vignetteStrength * 100);
    }
}
