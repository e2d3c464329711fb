/*
 * Holds a string and a list of nested Image records and moves them through an Android Parcel. The
 * outer class and Image each write their fields in a fixed order and rebuild themselves in a
 * protected Parcel constructor that reads the same order back, so each writer and its reader must
 * change together. The list is written with writeTypedList and rebuilt with createTypedArrayList
 * through Image.CREATOR.
 */
package com.cydelor.storyart.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LottieAssets implements Parcelable {
    String v;
    List<Image> assets;

    /**
     * Reads v before the list to mirror writeToParcel; createTypedArrayList gives null when a null
     * list was written.
     */
    protected LottieAssets(Parcel in) {
        v = in.readString();
        assets = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<LottieAssets> CREATOR = new Creator<LottieAssets>() {
        @Override
        public LottieAssets createFromParcel(Parcel in) {
            return new LottieAssets(in);
        }

        @Override
        public LottieAssets[] newArray(int size) {
            return new LottieAssets[size];
        }
    };

    public String getV() {
        return v;
    }

    public List<Image> getAssets() {
        return assets;
    }

    public static class Image implements Parcelable {
        public String id;
        public String p;
        public String u;
        public int w;
        public int h;

        public int e;

        /**
         * Read order is id, w, h, u, p, e, not declaration order; it must match writeToParcel
         * exactly or every later value shifts.
         */
        protected Image(Parcel in) {
            id = in.readString();
            w = in.readInt();
            h = in.readInt();
            u = in.readString();
            p = in.readString();
            e = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeInt(w);
            dest.writeInt(h);
            dest.writeString(u);
            dest.writeString(p);
            dest.writeInt(e);
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(v);
        dest.writeTypedList(assets);
    }
}
