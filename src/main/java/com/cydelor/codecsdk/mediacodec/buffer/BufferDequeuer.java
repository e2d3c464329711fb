/*
 * Holds decoded output buffers from a MediaCodec in arrival order until a consumer takes them, and
 * tracks the pts span they cover in milliseconds. queueOutputBuffer is the entry point from the
 * codec side: it records the end-of-stream state and the last real pts, then appends non-empty
 * buffers. Consumers remove buffers with poll (oldest first) or take (nearest pts), or skip ahead
 * with waitBuffer. Each change to the list made under the lock by add, poll, take or clear is
 * followed by a recompute of ptsRange, which readers get as the live object.
 */
package com.cydelor.codecsdk.mediacodec.buffer;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;

import com.cydelor.codecsdk.base.strategy.TimeRange;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;

public final class BufferDequeuer {
    /**
     * Set by queueOutputBuffer from the codec's end-of-stream flag and cleared again by any later
     * output without that flag; also writable through setEos.
     */
    private volatile boolean eos = false;
    /**
     * Pts in ms of the newest output that was not end of stream; stays -1 until one arrives.
     */
    private volatile long lastPts = -1L;
    /**
     * Shared range object returned directly by getPtsRange, so its contents change as buffers come
     * and go.
     */
    private final TimeRange ptsRange = new TimeRange();
    /**
     * Monitor guarding buffers; every caller of updatePtsRange holds it.
     */
    private final byte[] lock = new byte[0];
    private final ArrayList<OutputBuffer> buffers = new ArrayList<>(1000);

    // keeps the pts range in step with the queued buffers
    private void updatePtsRange() {
        // With an empty queue the range keeps its last value unless end of stream has been seen,
        // in which case it collapses to the single point lastPts.
        if (buffers.isEmpty()) {
            if (eos) {
                this.ptsRange.set(lastPts, lastPts);
            }
            LogUtils.info("BufferDequeuerMC", "Buffer empty, pts: " + this.ptsRange.toString() + ", EOS: " + eos);
        } else {
            int size = buffers.size();
            // The range comes from the first and last entries, which assumes entries arrive in pts
            // order; for queued pts 40, 73, 106 it becomes 40 to 106.
            long firstPts = buffers.get(0).pts;
            long lastBufferPts = buffers.get(size - 1).pts;
            this.ptsRange.set(firstPts, lastBufferPts);
            LogUtils.info("BufferDequeuerMC", "Buffer pts: " + this.ptsRange.toString());
        }
    }

    public void clear() {
        synchronized (lock) {
            // Each buffer goes back to the codec without rendering before the list is emptied, so
            // no codec index stays held.
            for (OutputBuffer buffer : buffers) {
                buffer.releaseBuffer(false);
            }
            LogUtils.debug("BufferDequeuerMC", "Buffer clear");
            buffers.clear();
            updatePtsRange();
        }
    }

    public OutputBuffer poll() {
        synchronized (lock) {
            if (buffers.isEmpty()) {
                return null;
            }
            // Removing index 0 gives first-in first-out order; the caller now owns the buffer and
            // must release it.
            OutputBuffer buffer = buffers.remove(0);
            updatePtsRange();
            return buffer;
        }
    }

    public void reset() {
        flush();
    }

    /**
     * Package-private: filled through queueOutputBuffer.
     */
    void add(OutputBuffer buffer) {
        synchronized (lock) {
            buffers.add(buffer);
            LogUtils.info("BufferDequeuerMC", "size: " + buffers.size());
            updatePtsRange();
        }
    }

    // removes the first buffer whose pts lies within the tolerance of the given pts
    public OutputBuffer take(long pts, int tolerance) {
        synchronized (lock) {
            int size = buffers.size();
            int found = -1;
            for (int index = 0; index < size; index++) {
                // Tolerance is compared by magnitude, so a negative value acts like its positive.
                // For pts 100, tolerance 20 and queued pts 70, 95, 118, the first match is 95
                // (distance 5) even though 118 (distance 18) also fits.
                if (Math.abs(pts - buffers.get(index).pts) <= Math.abs(tolerance)) {
                    found = index;
                    break;
                }
            }
            OutputBuffer buffer = null;
            if (found >= 0) {
                buffer = buffers.remove(found);
                LogUtils.debug("BufferDequeuerMC", "remove buffer: " + buffer.toString());
            }
            // Runs whether or not a buffer was found, so a missed lookup still refreshes the
            // range.
            updatePtsRange();
            return buffer;
        }
    }

    public void flush() {
        synchronized (lock) {
            LogUtils.debug("BufferDequeuerMC", "Buffer flush");
            buffers.clear();
        }
    }

    public TimeRange getPtsRange() {
        return ptsRange;
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return buffers.isEmpty();
        }
    }

    public boolean isEos() {
        return eos;
    }

    public void queueOutputBuffer(MediaCodec codec, int index, BufferInfo info) {
        LogUtils.info("BufferDequeuerMC", "out buffer index: " + index + " ,size: " + info.size);
        // Microseconds become milliseconds by integer division, so 33366 gives pts 33.
        long pts = info.presentationTimeUs / 1000L;
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtils.debug("BufferDequeuerMC", "decoder output EOS");
            // lastPts is left alone here, so after end of stream it still names the last real
            // frame and updatePtsRange can collapse the range to it.
            eos = true;
        } else {
            eos = false;
            lastPts = pts;
        }
        LogUtils.info("BufferDequeuerMC", "queueOutputBuffer, decodeTime: " + pts);
        OutputBuffer buffer = new OutputBuffer(codec, index, pts, info);
        // Zero-size buffers, such as a bare end-of-stream marker, are never queued, so their index
        // is handed back to the codec here.
        if (info.size > 0) {
            add(buffer);
        } else {
            buffer.releaseBuffer(false);
        }
    }

    public void setEos(boolean eos) {
        this.eos = eos;
    }

    /**
     * True once as many decoded buffers are held as a decoder's default queue size (10).
     */
    public boolean isFull() {
        return size() >= 10;
    }

    public int size() {
        synchronized (lock) {
            return buffers.size();
        }
    }

    /**
     * Overrides the range only until the next add, poll, take or clear recomputes it from the
     * queue.
     */
    public void updatePts(long start, long end) {
        synchronized (lock) {
            ptsRange.set(start, end);
            LogUtils.info("BufferDequeuerMC", "Buffer updatePts: " + ptsRange.toString());
        }
    }

    // drops buffers until the range reaches the target pts, EOS is hit or the timeout passes
    public void waitBuffer(long targetPts, long timeoutMs) {
        long costTime = 0L;
        while (true) {
            // The range end is the newest queued pts; while it is below the target, the oldest
            // buffer is dropped on each pass.
            long endPts = ptsRange.getEnd();
            boolean ready = false;
            if (!isEmpty()) {
                if (endPts < targetPts) {
                    OutputBuffer buffer = poll();
                    if (buffer != null) {
                        // release renders the dropped buffer when it holds data, so frames skipped
                        // here may still reach the output surface.
                        buffer.release();
                    }
                } else {
                    ready = true;
                }
            } else if (eos) {
                ready = true;
            }
            if (ready || costTime >= timeoutMs) {
                LogUtils.info("BufferDequeuerMC", "waitBuffer cost time: " + costTime + ", EOS: " + eos + ", empty: " + isEmpty());
                return;
            }
            // costTime counts passes, each followed by a 1 ms sleep, so timeoutMs bounds the
            // number of passes rather than measured time. Example: target 500 with queued 400 to
            // 480 drops 400 first, then keeps dropping until a buffer at 500 or later is queued.
            costTime += 1L;
            ThreadUtils.sleep(1L);
        }
    }
}
