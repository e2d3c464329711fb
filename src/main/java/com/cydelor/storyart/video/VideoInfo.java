/*
 * Holds one video's source path, its clipped, transcoded and blur paths, its sizes, trim range,
 * mute flag and display geometry. getValidePath picks the most processed path present, transcoded
 * over clipped over original, and getVideoRotation reads the rotation from that choice. The width
 * and height getters likewise prefer the transcoded size when it is positive. Bitmap, matrix and
 * rectangle fields are transient, so Java serialization does not keep them. clone copies only the
 * paths, raw size, times and mute flag.
 */
package com.cydelor.storyart.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.bzmedia.BZMedia;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String videoPath;
    private String thumbnailPath;
    private String clipPath;
    private String transPath;


    private String blurPath;
    /**
     * Transient, so Java serialization skips these objects and they come back null.
     */
    private transient Bitmap videoBgBitmap;
    private transient Matrix videoMatrix;

    private transient RectF windowRectF;
    private transient RectF displayRectF;

    private transient RectF norWindowRectF;
    private transient RectF norDisplayRectF;

    /**
     * Set only through setVideoPath, as the extension after the path's last dot.
     */
    private String videoSuffix;
    private int videoWidth;
    private int videoHeight;
    /**
     * Transcoded size; a value above 0 overrides the raw size in getVideoWidth and getVideoHeight.
     */
    private int transWidth;
    private int transHeight;

    /**
     * Stored and returned unchanged; no other member here reads them.
     */
    private int dynamicViewWidth;
    private int dynamicViewHeight;

    private boolean mute;
    private long duration;
    /**
     * Trim range and duration are stored as given; no unit or ordering is enforced here.
     */
    private long startTime;
    private long endTime;


    /**
     * Returns the substring from the last dot, dot included; for example, "/sd/a.mov" gives
     * ".mov". A null path, or one without a dot, gives ".mp4".
     */
    private String extractSuffix(String videoPath) {
        if (videoPath != null) {
            int lastIndexOf = videoPath.lastIndexOf(".");
            if (lastIndexOf != -1) {
                return videoPath.substring(lastIndexOf);
            }
        }
        return ".mp4";
    }

    public String getBlurPath() {
        return blurPath;
    }

    public String getClipPath() {
        return clipPath;
    }

    public RectF getDisplayRectF() {
        return displayRectF;
    }

    public String getTransPath() {
        return transPath;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Null and empty paths are skipped by TextUtils.isEmpty; for example, clipPath "c.mp4" with
     * transPath "" returns "c.mp4". With neither set it returns videoPath, which may itself be
     * null.
     */
    public String getValidePath() {
        String validePath = videoPath;
        if (!TextUtils.isEmpty(clipPath)) {
            validePath = clipPath;
        }
        if (!TextUtils.isEmpty(transPath)) {
            validePath = transPath;
        }

        return validePath;
    }

    public Bitmap getVideoBgBitmap() {
        return videoBgBitmap;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoSuffix() {
        return videoSuffix;
    }

    public Matrix getVideoMatrix() {
        return videoMatrix;
    }

    /**
     * A transHeight of 0 or less falls back to the raw height; for example, transHeight 0 and
     * videoHeight 1080 return 1080. getTransHeight returns the unadjusted value.
     */
    public int getVideoHeight() {
        if (transHeight > 0) {
            return transHeight;
        }
        return videoHeight;
    }

    public int getVideoWidth() {
        if (transWidth > 0) {
            return transWidth;
        }
        return videoWidth;
    }

    public RectF getWindowRectF() {
        return windowRectF;
    }

    public boolean isMute() {
        return mute;
    }

    public void setBlurPath(String blurPath) {
        this.blurPath = blurPath;
    }

    public void setClipPath(String clipPath) {
        this.clipPath = clipPath;
    }

    public void setDisplayRectF(RectF displayRectF) {
        this.displayRectF = displayRectF;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTransPath(String transPath) {
        this.transPath = transPath;
    }

    public void setVideoBgBitmap(Bitmap videoBgBitmap) {
        this.videoBgBitmap = videoBgBitmap;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoMatrix(Matrix videoMatrix) {
        this.videoMatrix = videoMatrix;
    }

    /**
     * The suffix is recomputed on every call, so videoPath and videoSuffix stay paired only when
     * the path is set here.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        videoSuffix = extractSuffix(videoPath);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setWindowRectF(RectF windowRectF) {
        this.windowRectF = windowRectF;
    }

    public int getTransHeight() {
        return transHeight;
    }

    public int getTransWidth() {
        return transWidth;
    }

    public void setTransHeight(int transHeight) {
        this.transHeight = transHeight;
    }

    public void setTransWidth(int transWidth) {
        this.transWidth = transWidth;
    }

    public RectF getNorDisplayRectF() {
        return norDisplayRectF;
    }

    public RectF getNorWindowRectF() {
        return norWindowRectF;
    }

    public void setNorDisplayRectF(RectF norDisplayRectF) {
        this.norDisplayRectF = norDisplayRectF;
    }

    public void setNorWindowRectF(RectF norWindowRectF) {
        this.norWindowRectF = norWindowRectF;
    }

    public int getOrientation() {
        return 0;
    }

    public int getVideoRotation() {
        // Reads the rotation from the path that getValidePath chooses.
        return BZMedia.getVideoRotate(getValidePath());
    }

    public int getDynamicViewHeight() {
        return dynamicViewHeight;
    }

    public int getDynamicViewWidth() {
        return dynamicViewWidth;
    }

    public void setDynamicViewHeight(int dynamicViewHeight) {
        this.dynamicViewHeight = dynamicViewHeight;
    }

    public void setDynamicViewWidth(int dynamicViewWidth) {
        this.dynamicViewWidth = dynamicViewWidth;
    }

    /**
     * Builds the copy by hand instead of calling Object.clone, so no Cloneable check applies. The
     * suffix, transcoded size, dynamic view size and transient objects are left at their defaults
     * in the copy.
     */
    @Override
    public VideoInfo clone() {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoPath = videoPath;
        videoInfo.videoWidth = videoWidth;
        videoInfo.videoHeight = videoHeight;
        videoInfo.clipPath = clipPath;
        videoInfo.duration = duration;
        videoInfo.startTime = startTime;
        videoInfo.endTime = endTime;
        videoInfo.mute = mute;
        videoInfo.thumbnailPath = thumbnailPath;
        videoInfo.transPath = transPath;
        videoInfo.blurPath = blurPath;
        return videoInfo;
    }
}
