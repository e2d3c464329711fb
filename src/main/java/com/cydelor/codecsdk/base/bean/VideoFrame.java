package com.cydelor.codecsdk.base.bean;

/**
 * A video frame; format 3 (NV21) unless given.
 */
public class VideoFrame extends DecodedFrame {

    public VideoFrame(int width, int height) {
        // Frames built here carry bytes, not a texture, since format 3 is not 2 or 6.
        this(width, height, 3);
    }

    public VideoFrame(int width, int height, int format) {
        super(width, height, format);
    }
}
