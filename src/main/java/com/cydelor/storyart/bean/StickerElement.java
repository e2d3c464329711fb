/*
 * Stores one element as an id, a cell type string, integer width and height, a path and nine float
 * slots numbered 0 to 8, and parcels all fourteen values. The matrix values are kept as separate
 * fields, each with its own getter and setter, rather than as an array, so callers copy them one
 * index at a time. The Parcel constructor and writeToParcel must walk the fields in the same
 * order: id, cell_type, width, height, path, then matrix 0 through 8.
 */
package com.cydelor.storyart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerElement implements Parcelable {

    /**
     * The only cell type constant defined here; cell_type is a free string and nothing in this
     * class compares it against this value.
     */
    public static final String CELL_TYPE_BITMAP = "cell_type_bitmap";
    private int bitmap_id;
    private String cell_type;
    private int bitmap_width;
    private int bitmap_height;
    private String bitmap_path;
    /**
     * Nine independent floats; an element built with the no-argument constructor and never set
     * holds zero in every slot.
     */
    private float bitmap_matrix_0;
    private float bitmap_matrix_1;
    private float bitmap_matrix_2;
    private float bitmap_matrix_3;
    private float bitmap_matrix_4;
    private float bitmap_matrix_5;
    private float bitmap_matrix_6;
    private float bitmap_matrix_7;
    private float bitmap_matrix_8;
    /**
     * Rebuilds an element through the protected Parcel constructor, so that constructor's read
     * order sets the wire format.
     */
    public static final Creator<StickerElement> CREATOR = new Creator<StickerElement>() {
        @Override
        public StickerElement createFromParcel(Parcel in) {
            return new StickerElement(in);
        }

        @Override
        public StickerElement[] newArray(int size) {
            return new StickerElement[size];
        }
    };

    /**
     * Ints and floats start at 0 and strings at null until setters fill them.
     */
    public StickerElement() {

    }

    /**
     * The two strings sit at positions 2 and 5 of the fourteen values, so moving any read shifts
     * everything after it. For example, reading bitmap_width before cell_type would take string
     * data as an int.
     */
    protected StickerElement(Parcel in) {
        bitmap_id = in.readInt();
        cell_type = in.readString();
        bitmap_width = in.readInt();
        bitmap_height = in.readInt();
        bitmap_path = in.readString();
        // The matrix floats come last, in index order 0 to 8.
        bitmap_matrix_0 = in.readFloat();
        bitmap_matrix_1 = in.readFloat();
        bitmap_matrix_2 = in.readFloat();
        bitmap_matrix_3 = in.readFloat();
        bitmap_matrix_4 = in.readFloat();
        bitmap_matrix_5 = in.readFloat();
        bitmap_matrix_6 = in.readFloat();
        bitmap_matrix_7 = in.readFloat();
        bitmap_matrix_8 = in.readFloat();
    }

    public int getBitmap_height() {
        return bitmap_height;
    }

    public int getBitmap_id() {
        return bitmap_id;
    }

    public float getBitmap_matrix_0() {
        return bitmap_matrix_0;
    }

    public float getBitmap_matrix_1() {
        return bitmap_matrix_1;
    }

    public float getBitmap_matrix_2() {
        return bitmap_matrix_2;
    }

    public float getBitmap_matrix_3() {
        return bitmap_matrix_3;
    }

    public float getBitmap_matrix_4() {
        return bitmap_matrix_4;
    }

    public float getBitmap_matrix_5() {
        return bitmap_matrix_5;
    }

    public float getBitmap_matrix_6() {
        return bitmap_matrix_6;
    }

    public float getBitmap_matrix_7() {
        return bitmap_matrix_7;
    }

    public float getBitmap_matrix_8() {
        return bitmap_matrix_8;
    }

    public String getBitmap_path() {
        return bitmap_path;
    }

    public int getBitmap_width() {
        return bitmap_width;
    }

    public String getCell_type() {
        return cell_type;
    }

    public void setBitmap_height(int bitmap_height) {
        this.bitmap_height = bitmap_height;
    }

    public void setBitmap_id(int bitmap_id) {
        this.bitmap_id = bitmap_id;
    }

    public void setBitmap_matrix_0(float bitmap_matrix_0) {
        this.bitmap_matrix_0 = bitmap_matrix_0;
    }

    public void setBitmap_matrix_1(float bitmap_matrix_1) {
        this.bitmap_matrix_1 = bitmap_matrix_1;
    }

    public void setBitmap_matrix_2(float bitmap_matrix_2) {
        this.bitmap_matrix_2 = bitmap_matrix_2;
    }

    public void setBitmap_matrix_3(float bitmap_matrix_3) {
        this.bitmap_matrix_3 = bitmap_matrix_3;
    }

    public void setBitmap_matrix_4(float bitmap_matrix_4) {
        this.bitmap_matrix_4 = bitmap_matrix_4;
    }

    public void setBitmap_matrix_5(float bitmap_matrix_5) {
        this.bitmap_matrix_5 = bitmap_matrix_5;
    }

    public void setBitmap_matrix_6(float bitmap_matrix_6) {
        this.bitmap_matrix_6 = bitmap_matrix_6;
    }

    public void setBitmap_matrix_7(float bitmap_matrix_7) {
        this.bitmap_matrix_7 = bitmap_matrix_7;
    }

    public void setBitmap_matrix_8(float bitmap_matrix_8) {
        this.bitmap_matrix_8 = bitmap_matrix_8;
    }

    public void setBitmap_path(String bitmap_path) {
        this.bitmap_path = bitmap_path;
    }

    public void setBitmap_width(int bitmap_width) {
        this.bitmap_width = bitmap_width;
    }

    public void setCell_type(String cell_type) {
        this.cell_type = cell_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added or reordered here must be changed the same way in the Parcel constructor, or
     * existing parcels no longer match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bitmap_id);
        dest.writeString(cell_type);
        dest.writeInt(bitmap_width);
        dest.writeInt(bitmap_height);
        dest.writeString(bitmap_path);
        dest.writeFloat(bitmap_matrix_0);
        dest.writeFloat(bitmap_matrix_1);
        dest.writeFloat(bitmap_matrix_2);
        dest.writeFloat(bitmap_matrix_3);
        dest.writeFloat(bitmap_matrix_4);
        dest.writeFloat(bitmap_matrix_5);
        dest.writeFloat(bitmap_matrix_6);
        dest.writeFloat(bitmap_matrix_7);
        dest.writeFloat(bitmap_matrix_8);
    }
}
