package com.cydelor.codecsdk.mediacodec.encoder.audio.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecEncodeException;
import com.cydelor.common.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * AAC encoder over MediaCodec: PCM in through encodeFrame, each encoded frame out through
 * OnFrameEncodedListener, and the output format once through OnFormatChangedListener.
 * Timestamps (us) follow the number of PCM bytes fed in.
 */
public final class AudioEncoder {

    private static final String TAG = "AudioEncoderMC";
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private int bitrate = 96000;
    private int channelCount = 2;
    private int bitDepth = 16;
    private int sampleRate = 44100;
    private long bytesFed;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private OnFrameEncodedListener frameEncodedListener;
    private OnFormatChangedListener formatChangedListener;

    private AudioEncoder() {
    }

    /**
     * The context is not used. Each call makes a new encoder.
     */
    public static AudioEncoder create(Context context) {
        return new AudioEncoder();
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    /**
     * A depth of 0 (unknown) keeps 16 bits.
     */
    public void setBitDepth(int bitDepth) {
        if (bitDepth > 0) {
            this.bitDepth = bitDepth;
        }
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setOnFrameEncodedListener(OnFrameEncodedListener listener) {
        this.frameEncodedListener = listener;
    }

    public void setOnFormatChangedListener(OnFormatChangedListener listener) {
        this.formatChangedListener = listener;
    }

    /**
     * Creates and starts the AAC codec for the output at path.
     */
    public void prepare(String path) throws MediaCodecEncodeException {
        LogUtils.debug(TAG, "prepare for " + path);
        // Sample rate, channels and bitrate must be set before prepare. Later setter calls do not
        // reach the running codec.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            throw new MediaCodecEncodeException(e.toString());
        }
        // Timestamps restart at zero with each prepare.
        bytesFed = 0;
    }

    /**
     * Encodes the first size bytes of data, then hands on whatever output is ready.
     */
    public void encodeFrame(byte[] data, long size) throws MediaCodecEncodeException {
        int offset = 0;
        try {
            while (offset < size) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                // With no free input buffer it drains output and retries, waiting until one frees.
                if (index < 0) {
                    drain(false);
                    continue;
                }
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                // Input larger than one codec buffer is split across several buffers.
                int length = (int) Math.min(input.remaining(), size - offset);
                input.put(data, offset, length);
                // The timestamp is taken before bytesFed grows, so each chunk carries its start
                // time.
                codec.queueInputBuffer(index, 0, length, presentationTimeUs(), 0);
                offset += length;
                bytesFed += length;
                drain(false);
            }
        } catch (IllegalStateException e) {
            throw new MediaCodecEncodeException(e.toString());
        }
    }

    /**
     * Queues the end of stream and hands on all remaining output.
     */
    public void signalEndOfStream() throws MediaCodecEncodeException {
        try {
            int index;
            // Waits for a free input buffer and drains output meanwhile.
            while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } catch (IllegalStateException e) {
            throw new MediaCodecEncodeException(e.toString());
        }
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
    }

    private long presentationTimeUs() {
        // For example, 44100 Hz stereo 16-bit is 176,400 bytes/s, so 88,200 bytes fed gives
        // 500,000 us.
        long bytesPerSecond = (long) sampleRate * channelCount * (bitDepth / 8);
        // A zero rate, zero channels or a depth under 8 bits gives 0 rather than dividing by zero.
        return bytesPerSecond == 0 ? 0 : bytesFed * 1000000L / bytesPerSecond;
    }

    private void drain(boolean untilEnd) {
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (formatChangedListener != null) {
                    formatChangedListener.onFormatChanged(codec.getOutputFormat());
                }
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Config buffers are skipped. The codec config reaches listeners through the
                // output format.
                if (!config && bufferInfo.size > 0 && frameEncodedListener != null) {
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    // The buffer returns to the codec right after this call, so the listener must
                    // copy what it keeps.
                    frameEncodedListener.onFrameEncoded(bufferInfo, output);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd) {
                return;
            }
        }
    }

    public interface OnFrameEncodedListener {
        void onFrameEncoded(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer);
    }

    public interface OnFormatChangedListener {
        void onFormatChanged(MediaFormat outputFormat);
    }
}
