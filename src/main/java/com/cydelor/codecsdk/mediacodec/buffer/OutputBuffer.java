/*
 * Wraps one codec output index with its pts in milliseconds and its BufferInfo, giving access to
 * the decoded data and a way to return the index to the codec. Codec calls are guarded against a
 * null codec, and failures in buffer lookup or release are logged rather than thrown.
 */
package com.cydelor.codecsdk.mediacodec.buffer;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.os.Build;

import com.cydelor.common.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * @hide
 */
public final class OutputBuffer {
    // codec can be null, or be released when access and exception
    MediaCodec codec;
    int index;
    long pts;
    BufferInfo info;

    public OutputBuffer(MediaCodec codec, int index, long pts, BufferInfo info) {
        this.codec = codec;
        this.index = index;
        this.pts = pts;
        this.info = info;
    }

    public int getOffset() {
        return info.offset;
    }

    public ByteBuffer getOutputBuffer() {
        if (codec == null) return null;

        ByteBuffer buffer = null;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above the buffer is fetched per index; older levels index the
                // codec's buffer array.
                buffer = codec.getOutputBuffer(index);
            } else {
                buffer = codec.getOutputBuffers()[index];
            }
        } catch (Exception e) {
            LogUtils.error("OutputBufferMC", e.toString());
        }

        return buffer;
    }

    // READ ONLY
    public Image getOutputImage() {
        if (codec == null) return null;

        // Unlike getOutputBuffer, no exception is caught here.
        return codec.getOutputImage(index);
    }

    public long getPts() {
        return pts;
    }

    public int getSize() {
        return info.size;
    }

    public void release() {
        // Only buffers with data are rendered; a size of 0 releases without rendering.
        boolean render = info.size != 0;
        releaseBuffer(render);
    }

    public void releaseBuffer(boolean render) {
        if (codec != null) {
            try {
                // After this call the index belongs to the codec again; a second call for the same
                // index still reaches the codec and any exception is only logged.
                codec.releaseOutputBuffer(index, render);
            } catch (Exception e) {
                LogUtils.error("OutputBufferMC", "BufferDequeuerMC: " + e.toString());
            }
        }
    }

    @Override
    public String toString() {
        return "OutputBufferMC{" +
                "pts=" + pts +
                ", bufferIndex=" + index +
                ", size=" + info.size +
                '}';
    }
}
