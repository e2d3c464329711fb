/*
 * Encoder built on BaseEncoder whose constructor only sets the inherited codecType to 1.
 */
package com.cydelor.codecsdk.mediacodec.encoder;

import android.content.Context;

import com.cydelor.codecsdk.base.core.BaseEncoder;

public final class MediaCodecEncoder extends BaseEncoder {
    public MediaCodecEncoder(Context context) {
        codecType = 1;
    }
}
