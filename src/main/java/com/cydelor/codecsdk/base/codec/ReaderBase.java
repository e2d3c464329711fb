package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.DecodedFrame;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.monitor.DecodeMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame reader that decodes a list of timestamps in order and hands each frame to its
 * ReadListener (the MediaCodec readers' base).
 */
public abstract class ReaderBase extends VideoFrameReader {

    /**
     * Set by cancel and stopReading; only resetReader clears it.
     */
    protected volatile boolean cancelled;
    protected boolean deferInit;
    protected volatile boolean resetTimestamps;
    protected final List<Long> allTimestamps = new ArrayList<>();
    protected final List<Long> pendingTimestamps = new ArrayList<>();
    protected ReadListener listener;
    protected DecodeMonitor decodeThread;

    public ReaderBase(Context context, int frameFormat) {
        super(context, frameFormat);
    }

    public abstract void startReading(Uri uri);

    public abstract DecodedFrame readFrame(long time);

    @Override
    public void start(Uri source) {
        startReading(source);
    }

    @Override
    public VideoFrame getFrameAt(long timestamp) {
        DecodedFrame frame = readFrame(timestamp);
        // A frame of any other DecodedFrame type comes back as null.
        return frame instanceof VideoFrame ? (VideoFrame) frame : null;
    }

    @Override
    public void cancel() {
        // The superclass cancel runs first, then the flag is set.
        super.cancel();
        cancelled = true;
    }

    public void setReadListener(ReadListener listener) {
        this.listener = listener;
    }

    public void prepareTexture() {
    }

    public void stopTexture() {
    }

    public void stopReading() {
        // The cancelled mark comes before stopping the texture; the listener and the timestamp
        // lists are kept.
        cancelled = true;
        stopTexture();
    }

    public void clearTimestamps() {
        allTimestamps.clear();
        pendingTimestamps.clear();
    }

    public void resetReader() {
        // Resets the flags only; clearTimestamps empties the lists.
        cancelled = false;
        resetTimestamps = false;
    }

    protected void onVideoInfoReady() {
    }

    protected void onExtractorReady() {
    }

    public interface ReadListener {
        void onFrameRead(ReaderBase reader, VideoFrame frame);
    }
}
