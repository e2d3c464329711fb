package com.cydelor.codecsdk.base.core;

/**
 * An encoder backend identified by its codec type (1 = MediaCodec, 2 = FFmpeg).
 */
public abstract class BaseEncoder {
    protected int codecType;

    public int getCodecType() {
        return codecType;
    }
}
