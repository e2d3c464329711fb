package com.cydelor.codecsdk.base.core;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.MediaProcessor;
import com.cydelor.codecsdk.base.param.ClipParam;

/**
 * Clips or transcodes audio as tasks on the processor's thread (or the caller's, when
 * synchronous).
 */
public abstract class AudioTranscoder extends MediaProcessor {

    protected Context context;

    public AudioTranscoder(Context context) {
        this.context = context;
    }

    public abstract void transcode(ClipParam param, Callback callback);

    /**
     * Cancels every task this processor holds through MediaProcessor.cancelAll, not just one
     * transcode.
     */
    public void cancel() {
        cancelAll();
    }

    public interface Callback extends ProcessorCallback<AudioTranscoder> {
    }
}
