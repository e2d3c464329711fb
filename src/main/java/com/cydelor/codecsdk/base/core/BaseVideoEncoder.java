package com.cydelor.codecsdk.base.core;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.VideoEncoder;

/**
 * VideoEncoder for the FFmpeg backend, with its bitrate rule.
 */
public abstract class BaseVideoEncoder extends VideoEncoder {
    public BaseVideoEncoder(Context context) {
        super(context);
    }

    /**
     * Bitrate by resolution: four bits per pixel per second.
     */
    protected int calculateBitRate(int width, int height) {
        // Example: 1280x720 gives 3,686,400 bit/s. The int product overflows once width*height
        // exceeds 536,870,911.
        return width * height * 4;
    }
}
