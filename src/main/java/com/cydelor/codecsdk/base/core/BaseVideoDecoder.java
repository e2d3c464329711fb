package com.cydelor.codecsdk.base.core;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.VideoDecoder;

/**
 * Another name for VideoDecoder (the FFmpeg backend's base).
 */
public abstract class BaseVideoDecoder extends VideoDecoder {
    /**
     * Adds nothing of its own; all decoding behaviour comes from VideoDecoder.
     */
    public BaseVideoDecoder(Context context) {
        super(context);
    }
}
