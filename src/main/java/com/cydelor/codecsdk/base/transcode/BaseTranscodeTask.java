package com.cydelor.codecsdk.base.transcode;

import android.content.Context;

import com.cydelor.codecsdk.base.task.BaseTask;

/**
 * A transcode task over trackCount tracks; a subclass gives the job.
 */
public class BaseTranscodeTask extends BaseTask {

    /**
     * Not set here; it stays 0 unless a subclass assigns it.
     */
    protected int trackCount;

    public BaseTranscodeTask(Context context) {
        super(context);
    }

    @Override
    public void run() {
    }

    @Override
    public void destroy() {
    }
}
