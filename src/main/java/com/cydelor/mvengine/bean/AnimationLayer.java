/*
 * Describes one timed layer of a template by type string, path, start time and end time, parcelled
 * in that field order. The three type constants are the values AnimationInfo compares against
 * LayersBean types when it looks for the video, audio and lottie layers.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: layer部分的数据解析类
 */
public class AnimationLayer implements Parcelable {

    /**
     * overlay video类型
     */
    public static final String TYPE_OVERLAY_VIDEO = "overlay_video";
    /**
     * lottie 类型
     */
    public static final String TYPE_LOTTIE = "lottie";
    /**
     * audio 类型
     */
    public static final String TYPE_AUDIO = "audio";

    /**
     *
     * {@link AnimationLayer#TYPE_AUDIO} {@link AnimationLayer#TYPE_OVERLAY_VIDEO} and {@link AnimationLayer#TYPE_LOTTIE}
     */

    public String type;
    public String path;
    /**
     * Both times are plain ints copied as they are; nothing here checks that start comes before
     * end.
     */
    public int startTime;
    public int endTime;


    public AnimationLayer() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; the two must change together.
     */
    protected AnimationLayer(Parcel in) {
        type = in.readString();
        path = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    public static final Creator<AnimationLayer> CREATOR = new Creator<AnimationLayer>() {
        @Override
        public AnimationLayer createFromParcel(Parcel in) {
            return new AnimationLayer(in);
        }

        @Override
        public AnimationLayer[] newArray(int size) {
            return new AnimationLayer[size];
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


    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, path, start and end in the order the parcel constructor reads them back.
        dest.writeString(type);
        dest.writeString(path);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }
}
