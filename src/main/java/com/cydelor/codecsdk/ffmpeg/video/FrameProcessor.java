/*
 * Sets codecType to 2 and, unlike AudioProcessor, relies on BaseEncoder's no-argument constructor.
 */
package com.cydelor.codecsdk.ffmpeg.video;

import android.content.Context;

import com.cydelor.codecsdk.base.core.BaseEncoder;

public class FrameProcessor extends BaseEncoder {

    public FrameProcessor(Context context) {
        codecType = 2;
    }

}
