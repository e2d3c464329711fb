/*
 * Wraps a looping FrameReader that supplies decoded frames of one source by timestamp. setSource
 * creates the reader on first use and points it at the parsed path; until then getFrame returns
 * null and start, stop and setScaleMode do nothing. Reader errors reach the ResultCallback with
 * this Player as callee, and release discards the reader so a later setSource builds a new one.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.reader.FrameReader;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.factory.CodecFactory;
import com.cydelor.slideplayersdk.callback.ResultCallback;

class Player {

    protected Context context;
    protected ResultCallback<Player> callback;

    private FrameReader reader;


    Player(@Deprecated Context c) {
        context = c;
    }

    private void notifyError(int error, String info) {
        if (callback != null) {
            callback.onResult(this, error, info);
        }
    }

    private void initReader() {
        if (reader == null) {
            // The reader is created once, set to loop, and its errors are routed through
            // notifyError.
            reader = CodecFactory.createAutoFrameReader(context, 6);
            reader.setLooping(true);
            reader.setResultCallback(new FrameReader.Callback() {
                @Override
                public void onResult(FrameReader callee, int error, String info) {
                    notifyError(error, info);
                }
            });
        }
    }

    private void releaseReader() {
        if (reader != null) {
            reader.release();
            reader = null;
        }
    }

    public void release() {
        releaseReader();
    }

    public VideoFrame getFrame(float timestamp) {
        if (reader == null) {
            return null;
        }
        // Fractional milliseconds are truncated, e.g. 1499.9 reads time 1499.
        long time = (long) timestamp;
        return reader.getFrame(time);
    }

    public void start() {
        if (reader == null) {
            return;
        }
        reader.start();
    }

    public void stop() {
        if (reader == null) {
            return;
        }
        reader.stop();
    }

    public boolean isReaderCreated() {
        return reader != null;
    }

    public boolean isReady() {
        return reader != null;
    }

    /**
     * Repeated calls reuse the existing reader and only change its source.
     */
    public void setSource(String filePath) {
        initReader();
        Uri uri = Uri.parse(filePath);
        reader.setSource(uri);
    }

    /** Nothing to do: getFrame reads any time directly. */
    public void seekTo(int time) {
    }

    public void setCallback(ResultCallback<Player> callback) {
        this.callback = callback;
    }

    public void setScaleMode(int mode) {
        if (reader == null) {
            return;
        }
        reader.setScaleMode(mode);
    }
}
