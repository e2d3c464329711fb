package com.cydelor.codecsdk.base.codec;

import android.content.Context;

/**
 * Another name for AudioDecoder (the MediaPlayer backend's base).
 */
public abstract class AbstractAudioDecoder extends AudioDecoder {
    public AbstractAudioDecoder(Context context) {
        // Adds nothing; all construction is done by AudioDecoder.
        super(context);
    }
}
