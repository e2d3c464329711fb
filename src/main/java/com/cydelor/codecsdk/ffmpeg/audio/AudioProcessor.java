/*
 * Audio encoder variant that adds nothing to BaseEncoder except setting codecType to 2.
 */
package com.cydelor.codecsdk.ffmpeg.audio;

import android.content.Context;

import com.cydelor.codecsdk.base.core.BaseEncoder;

public final class AudioProcessor extends BaseEncoder {

    public AudioProcessor(Context context) {
        super(context);
        codecType = 2;
    }

}
