package com.cydelor.codecsdk.base.reader;

import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;

/**
 * Reads a video's frames by time: setSource, start, then getFrame(ms).
 */
public interface FrameReader {
    void setSource(Uri uri);

    void start();

    /**
     * timestamp is in milliseconds. The frame format is decided by the implementation.
     */
    VideoFrame getFrame(long timestamp);

    void stop();

    void release();

    void setLooping(boolean looping);

    void setScaleMode(int scaleMode);

    void setResultCallback(Callback callback);

    interface Callback {
        /**
         * reader is the one that failed; error and info describe the failure.
         */
        void onResult(FrameReader reader, int error, String info);
    }
}
