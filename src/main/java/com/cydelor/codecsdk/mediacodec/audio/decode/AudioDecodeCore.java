/*
 * Decodes the first audio track of a Uri into raw byte frames, with a MediaExtractor feeding a
 * MediaCodec decoder. Calls must go in order: setDataSource opens the extractor and selects the
 * track, configure creates and starts the codec from that track's format, then decodeFrame runs
 * repeatedly until isEndOfStream, and cancel releases both. decodeFrame loops over decodeOnce, and
 * each pass queues at most one input sample and dequeues at most one output buffer. Along the way
 * it updates inputEnded and outputEnded, and it refreshes sampleRate and channelCount when the
 * output format changes.
 */
package com.cydelor.codecsdk.mediacodec.audio.decode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

import com.cydelor.codecsdk.base.util.MediaInfoUtil;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecExtractException;
import com.cydelor.codecsdk.mediacodec.util.CodecUtil;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec 解码器, 硬件Api
 */
@Deprecated
class AudioDecodeCore extends AudioDecoderBase {


    private static final String TAG = "AudioDecodeCoreMC";

    protected Context context;

    protected MediaCodec codec;

    protected MediaExtractor extractor;

    protected Uri uri;

    protected MediaCodec.BufferInfo bufferInfo;

    /**
     * Stays negative when no audio track was found, which keeps isValid false.
     */
    protected int trackIndex = -1;

    /**
     * Changed only when an output buffer is copied, where it takes the value of outputEnded.
     */
    protected volatile boolean endOfStream = false;

    /**
     * Set by cancel, by a failed configure and when no audio track exists; any of these makes
     * decodeFrame leave its loop.
     */
    protected volatile boolean finished = false;

    /**
     * Set once the end-of-stream input buffer is queued; input is no longer dequeued after that.
     */
    protected boolean inputEnded = false;

    protected volatile boolean outputEnded = false;

    public AudioDecodeCore(Context context) {
        this.context = context;
    }

    @Override
    public void setDataSource(Uri uri) {
        this.uri = uri;

        MediaInfoUtil.loadAudioInfo(context, uri, audioInfo);

        // selectAudioTrack creates the extractor even when it finds no track, so extractor is
        // non-null after this call.
        trackIndex = selectAudioTrack();

        if (trackIndex < 0) {
            //这里不抛异常，在解码时返回错误码处理
            finished = true;
            return;
        }

        // bufferInfo is only created when a track exists; configure must run after a successful
        // setDataSource.
        bufferInfo = new MediaCodec.BufferInfo();

        resetState();
    }

    @Override
    public void configure() throws MediaCodecConfigException {
        // Once a codec exists, further calls do nothing.
        if (codec != null) {
            return;
        }
        try {
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // With no Surface, decoded output arrives in ByteBuffers, and flags 0 makes this a
            // decoder.
            codec.configure(format, null, null, 0);
            codec.start();

            LogUtils.warn(TAG, "AudioDecoder is starting");
        } catch (Exception e) {
            // finished is set before throwing so that decodeFrame returns at once instead of
            // looping on an invalid decoder.
            finished = true;
            throw new MediaCodecConfigException(e.toString());
        }
    }

    @Override
    public boolean isEndOfStream() {
        return endOfStream;
    }

    @Override
    public AudioFrame decodeFrame() throws MediaCodecExtractException {
        AudioFrame audioFrame = new AudioFrame();

        boolean isSucceed = false;

        long startTime = System.currentTimeMillis();

        // Status 0 (no output yet) repeats the pass; any other status ends the loop, for example 4
        // when the decoder is invalid. The returned frame then has valid false unless a buffer was
        // copied.
        while (!isSucceed) {

            int status = decodeOnce(audioFrame);

            LogUtils.debug(TAG, ": decodeStatus: " + status + " flag: " + finished);

            isSucceed = (status != 0);

            //解码结束或已取消，跳出循环
            if (outputEnded || finished) {
                isSucceed = true;
            }

            // 超过500毫秒仍没有输出，视为死循环
            long cacheTime = System.currentTimeMillis() - startTime;

            // Checked after every pass, including a successful one, so a call that needs more than
            // 500 ms in total throws even if the last pass produced data.
            if (cacheTime > 500) {
                LogUtils.error(TAG, "跌入死循环 decodeUntilOneAudioFrame costTime:" + cacheTime);
                throw new MediaCodecExtractException("MediaCodec 跌入死循环，no output from decoder available");
            }

        }

        return audioFrame;
    }

    @Override
    public void cancel() {
        finished = true;

        // The codec is released before the extractor. Both fields become null, so isValid is false
        // from then on.
        releaseCodec();
        releaseExtractor();
    }

    /**
     * 解码一次，返回码0表示没有出数据，1表示解码成功，2表示解码结束，3表示意外的输出结果，4表示Invalid
     *
     * @param audioFrame 输出数据
     * @return 返回状态码
     * @throws MediaCodecExtractException exception
     */
    protected int decodeOnce(AudioFrame audioFrame) throws MediaCodecExtractException {
        if (!isValid()) {
            LogUtils.error(TAG, "mediaCodec decoder is inValid, self:" + hashCode());
            return 4;
        }

        try {
            // Starts at 2 so that, once outputEnded is set and neither block runs, the call
            // reports that decoding has ended.
            int status = 2;

            //输入数据
            if (!inputEnded) {
                // Waits at most 1000 microseconds for a free input buffer.
                int index = codec.dequeueInputBuffer(1000);
                if (index >= 0) {
                    ByteBuffer inputBuffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = codec.getInputBuffer(index);
                    } else {
                        inputBuffer = codec.getInputBuffers()[index];
                    }

                    int sampleSize = extractor.readSampleData(inputBuffer, 0);

                    // Converts microseconds to milliseconds for logging only; the value is read
                    // again in microseconds before it is queued.
                    long sampleTime = extractor.getSampleTime() / 1000;

                    LogUtils.debug(TAG, "decode sample time: " + sampleTime);

                    LogUtils.debug(TAG, "target seek time: 当前内部的sampleTime： " + sampleTime);

                    // A negative size means the extractor has no more samples. An empty buffer
                    // flagged end-of-stream is queued so that the decoder drains and finally emits
                    // an output buffer carrying that flag.
                    if (sampleSize < 0) {
                        codec.queueInputBuffer(index, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                        inputEnded = true;
                        LogUtils.debug(TAG, "decode input EOS");
                    } else {
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            LogUtils.warn(TAG, "warning: got sample from track "
                                    + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        sampleTime = extractor.getSampleTime();
                        codec.queueInputBuffer(index, 0, sampleSize, sampleTime, 0);
                        extractor.advance();
                    }
                } else {
                    // input没有可用缓冲区
                    LogUtils.debug(TAG, "input buffer not available " + index);
                }
            }

            //获取输出数据
            if (!outputEnded) {
                int index = codec.dequeueOutputBuffer(bufferInfo, 1000);

                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Status 0 makes decodeFrame run another pass.
                    status = 0;
                    LogUtils.verbose(TAG, "no output from decoder available");

                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                    status = 0;
                    LogUtils.verbose(TAG, "decoder output buffers changed");

                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = codec.getOutputFormat();
                    // Stores the new sample rate and channel count; this normally arrives before
                    // the first data buffer.
                    applyFormat(newFormat);
                    status = 0;
                    LogUtils.verbose(TAG, "decoder output format changed: " + newFormat);
                } else if (index < 0) {
                    codec.releaseOutputBuffer(index, true);

                    LogUtils.warn(TAG, "unexpected result from decoder.dequeueOutputBuffer: " + index);

                    status = 3;
                } else {
                    LogUtils.verbose(TAG, "out buffer index: " + index + " ,size: " + bufferInfo.size);

                    // The end-of-stream buffer is still copied and returned below, even when its
                    // size is 0.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LogUtils.debug(TAG, "decoder output EOS");

                        outputEnded = true;
                    }

                    // Position of the extractor's next sample, read after advance. At the end
                    // getSampleTime gives -1, and -1 / 1000 is 0 in integer division.
                    long sampleTime = extractor.getSampleTime() / 1000;

                    // For example, a presentationTimeUs of 2500000 becomes 2500 ms.
                    long decodeTime = bufferInfo.presentationTimeUs / 1000;

                    LogUtils.verbose(TAG, "target seek time: sampleTime: " + sampleTime +
                            " ,decodeTime: " + decodeTime + " , delta: " + (sampleTime - decodeTime));

                    ByteBuffer decodeBuffer = codec.getOutputBuffers()[index];

                    // The bytes are copied into a new array so that the codec buffer can be handed
                    // back right after.
                    byte[] audioData = new byte[bufferInfo.size];

                    decodeBuffer.get(audioData, 0, bufferInfo.size);

                    audioFrame.data = audioData;

                    audioFrame.size = bufferInfo.size;

                    audioFrame.presentationTime = decodeTime;
                    audioFrame.sampleTime = sampleTime;
                    audioFrame.valid = true;

                    codec.releaseOutputBuffer(index, true);

                    status = 1;

                    endOfStream = outputEnded;

                    if (!outputEnded) {
                        LogUtils.debug(TAG, "current AudioDecodePosition：" + decodeTime);
                    } else {
                        // The final buffer returns status 2 even though the frame holds valid
                        // data.
                        status = 2;
                    }
                }
            }

            return status;
        } catch (Throwable e) {
            throw new MediaCodecExtractException(e.toString());
        }
    }

    /**
     * Returns the index from CodecUtil.selectTrack for the "audio/" prefix, or -1 when
     * setDataSource throws an IOException. The extractor is created and kept in either case.
     */
    protected int selectAudioTrack() {
        extractor = new MediaExtractor();

        int trackIndex = -1;
        try {
            extractor.setDataSource(context, uri, null);

            trackIndex = CodecUtil.selectTrack(extractor, "audio/");

            if (trackIndex >= 0) {
                extractor.selectTrack(trackIndex);
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "internalPrepareAudio exception: " + e.toString());
        }

        return trackIndex;
    }

    public boolean isValid() {
        // False after cancel or a failed configure, which makes decodeOnce return 4.
        return extractor != null && codec != null && trackIndex >= 0;
    }

    /**
     * stop and release are in separate try blocks so that a failing stop does not skip release.
     * codec is set to null afterwards, which would let configure create a new one.
     */
    public void releaseCodec() {
        if (null != codec) {
            try {
                codec.stop();
            } catch (Throwable e) {
                LogUtils.error(TAG, "releaseMediaCodec stop exception: " + e.toString());
            }

            try {
                codec.release();
            } catch (Throwable e) {
                LogUtils.error(TAG, "releaseMediaCodec release exception: " + e.toString());
            }

            codec = null;
        }
    }

    protected void releaseExtractor() {
        if (extractor != null) {
            try {
                extractor.release();
            } catch (Throwable e) {
                LogUtils.error(TAG, "releaseMediaExtractor exception: " + e.toString());
            }

            extractor = null;
        }
    }

    /**
     * Clears the end flags so that decoding a new source starts by feeding input again.
     */
    protected void resetState() {
        inputEnded = false;
        outputEnded = false;
        endOfStream = false;
    }

    protected void applyFormat(MediaFormat newFormat) {
        // getInteger throws if a key is missing. Inside decodeOnce this surfaces as a
        // MediaCodecExtractException.
        sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }
}
