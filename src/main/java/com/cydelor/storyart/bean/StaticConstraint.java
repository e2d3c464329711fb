/*
 * Groups eight optional StaticConstraintDetail values, for height, width, the four edges and the
 * two centre axes, and parcels them as one unit. Any slot may be null; writeParcelable and
 * readParcelable carry a null through, so an unset slot stays unset after a round trip. Both
 * directions use one fixed order: height, width, left, right, top, bottom, centerX, centerY.
 */
package com.cydelor.storyart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticConstraint implements Parcelable {
    /**
     * Declaration order matches the parcel order used below, which makes the two lists easy to
     * compare.
     */
    private StaticConstraintDetail height;
    private StaticConstraintDetail  width;
    private StaticConstraintDetail  left;
    private StaticConstraintDetail   right;
    private StaticConstraintDetail  top;
    private StaticConstraintDetail   bottom;
    private StaticConstraintDetail   centerX;
    private StaticConstraintDetail    centerY;

    public static final Creator<StaticConstraint> CREATOR = new Creator<StaticConstraint>() {
        @Override
        public StaticConstraint createFromParcel(Parcel in) {
            return new StaticConstraint(in);
        }

        @Override
        public StaticConstraint[] newArray(int size) {
            return new StaticConstraint[size];
        }
    };

    /**
     * Leaves every slot null; callers set only the constraints they need through the setters.
     */
    public StaticConstraint() {

    }

    public StaticConstraintDetail getBottom() {
        return bottom;
    }

    public StaticConstraintDetail getCenterX() {
        return centerX;
    }

    public StaticConstraintDetail getCenterY() {
        return centerY;
    }

    public StaticConstraintDetail getHeight() {
        return height;
    }

    public StaticConstraintDetail getLeft() {
        return left;
    }

    public StaticConstraintDetail getRight() {
        return right;
    }

    public StaticConstraintDetail getTop() {
        return top;
    }

    public StaticConstraintDetail getWidth() {
        return width;
    }

    public void setBottom(StaticConstraintDetail bottom) {
        this.bottom = bottom;
    }

    public void setCenterX(StaticConstraintDetail centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(StaticConstraintDetail centerY) {
        this.centerY = centerY;
    }

    public void setHeight(StaticConstraintDetail height) {
        this.height = height;
    }

    public void setLeft(StaticConstraintDetail left) {
        this.left = left;
    }

    public void setRight(StaticConstraintDetail right) {
        this.right = right;
    }

    public void setTop(StaticConstraintDetail top) {
        this.top = top;
    }

    public void setWidth(StaticConstraintDetail width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each read passes StaticConstraintDetail's class loader so the class name that
     * writeParcelable stored can be resolved, and the cast holds because the fields written are of
     * that type. Reading in a different order would silently swap constraints, for example putting
     * the written width into height.
     */
    protected StaticConstraint(Parcel in) {
        height = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        width = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        left = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        right = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        top = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        bottom = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        centerX = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
        centerY = (StaticConstraintDetail) in.readParcelable(StaticConstraintDetail.class.getClassLoader());
    }

    /**
     * The same flags go to every nested detail. Each set slot costs a class name plus two floats,
     * and an unset slot only a null marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(height, flags);
        dest.writeParcelable(width, flags);
        dest.writeParcelable(left, flags);
        dest.writeParcelable(right, flags);
        dest.writeParcelable(top, flags);
        dest.writeParcelable(bottom, flags);
        dest.writeParcelable(centerX, flags);
        dest.writeParcelable(centerY, flags);
    }
}
