package com.cydelor.codecsdk.base.core;

import android.content.Context;

/**
 * A codec backend object identified by its codec type (1 = MediaCodec, 2 = FFmpeg).
 */
public abstract class BaseEncoder {
    /**
     * Neither constructor assigns this, so it stays 0 until a subclass sets it.
     */
    protected int codecType;
    protected Context context;

    public BaseEncoder() {
    }

    public BaseEncoder(Context context) {
        this.context = context;
    }

    public int getCodecType() {
        return codecType;
    }
}
