package com.cydelor.codecsdk.base.codec;

import android.content.Context;

/**
 * Another name for AudioDecoder (the MediaCodec backend's base).
 */
public abstract class BaseMediaDecoder extends AudioDecoder {
    public BaseMediaDecoder(Context context) {
        // Adds nothing; all construction is done by AudioDecoder.
        super(context);
    }
}
