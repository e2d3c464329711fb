package com.cydelor.storyart.blur;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Blur settings an editor attaches to a static element; StaticElement keeps it and parcels it.
 */
public class BlurParam implements Parcelable {

    private boolean enabled;
    private int maskType;
    /**
     * The defaults are the centre of the picture, a radius of 0.3 of the width, the inner half
     * sharp and a feather of 0.3. MaskBitmapFactory reads all of them as fractions.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float radius = 0.3f;
    private float angle;
    private float innerRatio = 0.5f;
    private float feather = 0.3f;
    private float strength;
    private int width;
    private int height;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getMaskType() { return maskType; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getRadius() { return radius; }
    public float getAngle() { return angle; }
    public float getInnerRatio() { return innerRatio; }
    public float getFeather() { return feather; }
    public float getStrength() { return strength; }
    public void setStrength(float strength) { this.strength = strength; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * The pixel size the mask is drawn at; it is 0 until set.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public BlurParam() {
    }

    protected BlurParam(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<BlurParam> CREATOR = new Creator<BlurParam>() {
        @Override
        public BlurParam createFromParcel(Parcel in) {
            return new BlurParam(in);
        }

        @Override
        public BlurParam[] newArray(int size) {
            return new BlurParam[size];
        }
    };
}
