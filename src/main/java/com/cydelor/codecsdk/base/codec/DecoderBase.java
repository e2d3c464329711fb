package com.cydelor.codecsdk.base.codec;

import android.content.Context;

/**
 * Another name for VideoDecoder (the MediaCodec backend's base).
 */
public abstract class DecoderBase extends VideoDecoder {
    public DecoderBase(Context context) {
        // Adds nothing; all construction is done by VideoDecoder.
        super(context);
    }
}
