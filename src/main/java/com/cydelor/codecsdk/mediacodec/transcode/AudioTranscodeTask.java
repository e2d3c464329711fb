/*
 * Transcode task whose constructor passes the context to the base class and sets the track count
 * to 1.
 */
package com.cydelor.codecsdk.mediacodec.transcode;

import android.content.Context;

import com.cydelor.codecsdk.base.transcode.BaseTranscodeTask;

public final class AudioTranscodeTask extends BaseTranscodeTask {

    public AudioTranscodeTask(Context context) {
        super(context);
        trackCount = 1;
    }
}
