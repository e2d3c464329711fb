/*
 * Gathers the settings for one dynamic run: a JSON config path, a map from alias to Bitmap, a
 * lottie loop flag, and background music and video paths. Only the strings and the flag cross a
 * Parcel; the image map is transient and not written, so a copy rebuilt from a Parcel has a null
 * map until setImageMap is called again.
 */
package com.cydelor.mvengine.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class DynamicConfigInfo implements Parcelable {

    /**
     * JSON 配置文件路径
     */
    private String mainJsonPath = null;
    /**
     * 图片路径 别名为键, Bitmap为值
     */
    private transient HashMap<String, Bitmap> imageMap = null;
    /** lottie 是否循环*/
    private boolean isLottieLoop = false;
    /** 背景音乐*/
    private String backgroundMusic = null;
    /** 背景视频*/
    private String backgroundVideo = null;

    public DynamicConfigInfo() {
    }

    /**
     * Rebuilds four fields in write order; imageMap stays at its null initializer here.
     */
    protected DynamicConfigInfo(Parcel in) {
        mainJsonPath = in.readString();
        // The flag travels as one byte, and any nonzero value reads back as true.
        isLottieLoop = in.readByte() != 0;
        backgroundMusic = in.readString();
        backgroundVideo = in.readString();
    }

    public static final Creator<DynamicConfigInfo> CREATOR = new Creator<DynamicConfigInfo>() {
        @Override
        public DynamicConfigInfo createFromParcel(Parcel in) {
            return new DynamicConfigInfo(in);
        }

        @Override
        public DynamicConfigInfo[] newArray(int size) {
            return new DynamicConfigInfo[size];
        }
    };

    public String getMainJsonPath() {
        return mainJsonPath;
    }

    public void setMainJsonPath(String mainJsonPath) {
        this.mainJsonPath = mainJsonPath;
    }

    /**
     * Returns the live map, not a copy, so callers editing it change this object's state.
     */
    public HashMap<String, Bitmap> getImageMap() {
        return imageMap;
    }

    public void setImageMap(HashMap<String, Bitmap> imageMap) {
        this.imageMap = imageMap;
    }

    public boolean isLottieLoop() {
        return isLottieLoop;
    }

    public void setLottieLoop(boolean lottieLoop) {
        isLottieLoop = lottieLoop;
    }

    public String getBackgroundMusic() {
        return backgroundMusic;
    }

    public void setBackgroundMusic(String backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }

    public String getBackgroundVideo() {
        return backgroundVideo;
    }

    public void setBackgroundVideo(String backgroundVideo) {
        this.backgroundVideo = backgroundVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same four fields in the order the parcel constructor reads them; imageMap is
        // left out.
        dest.writeString(mainJsonPath);
        dest.writeByte((byte) (isLottieLoop ? 1 : 0));
        dest.writeString(backgroundMusic);
        dest.writeString(backgroundVideo);
    }
}
