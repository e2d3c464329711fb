package com.cydelor.storyart.blur;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Blur settings an editor attaches to a static element; StaticElement keeps it and parcels it.
 */
public class BlurParam implements Parcelable {

    public BlurParam() {
    }

    protected BlurParam(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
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
