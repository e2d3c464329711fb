/*
 * Starts the SDK by storing the context in ResProvider, then initializing ControlManager and
 * FFmpeg, in that order.
 */
package com.cydelor.slideplayersdk;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;
import com.cydelor.slideplayersdk.controller.ControlManager;

public class SdkInit {
    public static void init(Context context) {
        ResProvider.setContext(context);
        ControlManager.getInstance().init(context);
        FFmpegUtil.initFFmpeg();
    }
}
