/*
 * Holds one constraint as a float constant and a float percentage, with defaults 0 and 1, and
 * parcels both floats in that order.
 */
package com.cydelor.storyart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticConstraintDetail implements Parcelable {


    public static final Creator<StaticConstraintDetail> CREATOR = new Creator<StaticConstraintDetail>() {
        @Override
        public StaticConstraintDetail createFromParcel(Parcel in) {
            return new StaticConstraintDetail(in);
        }

        @Override
        public StaticConstraintDetail[] newArray(int size) {
            return new StaticConstraintDetail[size];
        }
    };
    /**
     * These defaults apply only to instances made with the no-argument constructor; the Parcel
     * constructor overwrites both.
     */
    private float constant = 0f;
    private float percentage = 1f;

    public StaticConstraintDetail() {

    }

    /**
     * Reads constant before percentage, mirroring writeToParcel.
     */
    protected StaticConstraintDetail(Parcel in) {
        constant = in.readFloat();
        percentage = in.readFloat();
    }

    public float getConstant() {
        return constant;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setConstant(float constant) {
        this.constant = constant;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(constant);
        dest.writeFloat(percentage);
    }
}
