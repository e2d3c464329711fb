/*
 * Holds one layer entry of an AnimationInfo: a type string, a path and a replacement path,
 * parcelled in that order. AnimationInfo finds layers by comparing type with the AnimationLayer
 * constants and joins path to its rootPath.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LayersBean implements Parcelable {
    /**
     * Compared with equals against AnimationLayer type constants, so the case and spelling must
     * match exactly.
     */
    private String type;
    /**
     * Appended directly to AnimationInfo.rootPath with no separator added.
     */
    private String path;
    /** 替换资源的相对路径*/
    private String replacePath;

    public LayersBean() {
    }

    /**
     * Field order here must match writeToParcel, or the three strings come back swapped.
     */
    protected LayersBean(Parcel in) {
        type = in.readString();
        path = in.readString();
        replacePath = in.readString();
    }

    public static final Creator<LayersBean> CREATOR = new Creator<LayersBean>() {
        @Override
        public LayersBean createFromParcel(Parcel in) {
            return new LayersBean(in);
        }

        @Override
        public LayersBean[] newArray(int size) {
            return new LayersBean[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReplacePath() {
        return replacePath;
    }

    public void setReplacePath(String replacePath) {
        this.replacePath = replacePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(path);
        dest.writeString(replacePath);
    }
}
