package com.cydelor.codecsdk.base.bean;

/**
 * Size, duration (ms), frame rate and rotation of a video track.
 */
public class VideoInfo {
    public int width;
    public int height;
    public long duration;
    public float frameRate;
    public int rotation;

    @Override
    public String toString() {
        // Lists all five fields in declaration order, for logging.
        return "VideoInfo{width=" + width + ", height=" + height + ", duration=" + duration
                + ", frameRate=" + frameRate + ", rotation=" + rotation + "}";
    }
}
