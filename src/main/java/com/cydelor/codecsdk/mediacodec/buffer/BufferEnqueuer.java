/*
 * Feeds compressed samples from a SampleSource into a codec's input buffers, one sample per
 * available index, and signals end of stream once the source has no more data. ptsTracker records
 * in milliseconds the time of the first queued sample and, at end of stream, the last one.
 */
package com.cydelor.codecsdk.mediacodec.buffer;

import android.media.MediaCodec;
import android.os.Build;

import com.cydelor.codecsdk.base.strategy.TimeRange;
import com.cydelor.codecsdk.mediacodec.decode.impl.source.SampleSource;
import com.cydelor.common.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * @hide
 */
public final class BufferEnqueuer {
    private volatile boolean stopped = false;
    private final TimeRange ptsTracker = new TimeRange();
    private long lastSampleTime = 0;
    private final SampleSource sampleSource;

    public BufferEnqueuer(SampleSource sampleSource) {
        this.sampleSource = sampleSource;
    }

    public void stop() {
        this.stopped = true;
    }

    private void advanceSource() {
        sampleSource.advance();
    }

    public TimeRange getPtsTracker() {
        return ptsTracker;
    }

    /**
     * Indices below zero, a null codec or a stopped enqueuer return without queuing anything on
     * that index.
     */
    public void enqueueInput(MediaCodec codec, int index) {
        if (index < 0 || codec == null) return;
        if (stopped) return;

        LogUtils.debug("BufferEnqueuerMC", "input buffer index: " + index);

        ByteBuffer inputBuffer = null;
        if (Build.VERSION.SDK_INT >= 21) {
            inputBuffer = codec.getInputBuffer(index);
        } else {
            inputBuffer = codec.getInputBuffers()[index];
        }
        if (inputBuffer == null) return;
        // get nextSampleIn
        int count = this.sampleSource.readSampleData(inputBuffer, 0);
        // Read before advanceSource, so the time belongs to the sample just copied; 2000000
        // microseconds gives 2000.
        long sampleTime = sampleSource.getSampleTime() / 1000;
        LogUtils.debug("BufferEnqueuerMC", "decode sample time: " + sampleTime);
        // A negative count means the source has no sample left.
        if (count < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            LogUtils.debug("BufferEnqueuerMC", "decode input EOS");
            ptsTracker.setEnd(lastSampleTime);
        } else {
            // The codec gets the raw microsecond time while lastSampleTime keeps the millisecond
            // value.
            codec.queueInputBuffer(index, 0, count, sampleSource.getSampleTime(), 0);
            lastSampleTime = sampleTime;
            advanceSource();
            // Only the first sample fills both ends while the start is still negative; later
            // samples leave the tracker alone until end of stream sets the end.
            if (ptsTracker.getStart() < 0) {
                ptsTracker.setStart(sampleTime);
                ptsTracker.setEnd(sampleTime);
            }
        }
    }

    public void seekTo(long timeMs) {
        sampleSource.seekTo(timeMs);
        // The logged sample time is where the source actually landed, which may differ from
        // timeMs.
        LogUtils.debug("BufferEnqueuerMC", "target seek time: " + timeMs + ", " + "seekTo sample time: " + sampleSource.getSampleTime() / 1000);

    }
}
