package com.cydelor.codecsdk.base.audio;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.AudioDecoder;

/**
 * Another name for AudioDecoder (the FFmpeg backend's base).
 */
public abstract class BaseAudioDecoder extends AudioDecoder {
    public BaseAudioDecoder(Context context) {
        // Adds nothing; all construction is done by AudioDecoder.
        super(context);
    }
}
