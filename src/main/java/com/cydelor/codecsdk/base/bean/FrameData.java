/*
 * Holds one raw video frame: a byte buffer plus width, height, format code, rotation, flags and
 * timestamp. For format codes 3, 4 and 7 the buffer is width*height*3/2 bytes, for codes 1 and 5
 * it is width*height*4 bytes, and for any other code no buffer is allocated. setSize reallocates
 * by the same rule whenever the dimensions change.
 */
package com.cydelor.codecsdk.base.bean;

import android.graphics.RectF;

public class FrameData extends MediaSample {
    /**
     * Default format code; the two-argument constructor passes this same value.
     */
    private int format = 3;
    private byte[] data;
    private int width;
    private int height;
    private RectF region;
    private int rotation;
    private int dataSize;
    private int flags = 0;
    private long timestamp = 0L;

    public FrameData(int width, int height) {
        this(width, height, 3);
    }

    public FrameData(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;

        // Sizes use int arithmetic with the division last, e.g. 640x480 gives 460800 bytes and 3x3
        // gives 27/2 = 13; other codes leave data null and dataSize 0.
        if (format == 3 || format == 4 || format == 7) {
            dataSize = width * height * 3 / 2;
            data = new byte[dataSize];
        } else if (format == 1 || format == 5) {
            dataSize = width * height * 4;
            data = new byte[dataSize];
        }
    }

    public void releaseData() {
        data = null;
    }

    public RectF getRegion() {
        return region;
    }

    public byte[] getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFlags() {
        return flags;
    }

    public int getWidth() {
        return width;
    }

    /**
     * True only for codes 2 and 6, neither of which gets a buffer from the constructor or setSize.
     */
    public boolean isSemiPlanar() {
        return format == 2 || format == 6;
    }

    public boolean isPackedFormat() {
        return format == 6;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Replaces the buffer as given; dataSize and the dimensions are not updated or checked against
     * its length.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSize(int width, int height) {
        // Non-positive or unchanged dimensions keep the current buffer and its contents.
        if (width <= 0 || height <= 0 || (this.width == width && this.height == height)) {
            return;
        }

        this.width = width;
        this.height = height;

        // A size change discards the old bytes; for codes without a sizing rule only the
        // dimensions change and data stays as it was.
        if (format == 3 || format == 4 || format == 7) {
            dataSize = width * height * 3 / 2;
            data = new byte[dataSize];
        } else if (format == 1 || format == 5) {
            dataSize = width * height * 4;
            data = new byte[dataSize];
        }
    }
}
