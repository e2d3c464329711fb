/*
 * Holds a constraint value as a constant and a percentage, and copies both to and from a Parcel as
 * floats. The defaults are 0 and 1, so an instance made with the no-argument constructor and
 * parcelled unchanged carries those two values.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticConstraintDetail implements Parcelable {

    /** 常数 */
    private float constant = 0;
    /** 百分比 */
    private float percentage = 1;

    public StaticConstraintDetail() {
    }

    /**
     * Reads constant before percentage, matching the write order; swapping them would exchange the
     * two values.
     */
    protected StaticConstraintDetail(Parcel in) {
        constant = in.readFloat();
        percentage = in.readFloat();
    }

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

    public float getConstant() {
        return constant;
    }

    public void setConstant(float constant) {
        this.constant = constant;
    }

    public float getPercentage() {
        return percentage;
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
        // Written as two raw floats, with no check on either value's range.
        dest.writeFloat(constant);
        dest.writeFloat(percentage);
    }
}
