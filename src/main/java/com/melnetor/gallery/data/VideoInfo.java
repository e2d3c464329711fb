package com.melnetor.gallery.data;

/** An mp4 video row (type 2) with its size in bytes, duration in ms and frame size. */
public class VideoInfo extends PhotoInfo {
    private long size;
    private long duration;
    private int width;
    private int height;

    /**
     * Type 2 makes isVideo true.
     */
    @Override
    public int getType() {
        return 2;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Milliseconds; the adapter divides by 1000 for its m:ss label.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
