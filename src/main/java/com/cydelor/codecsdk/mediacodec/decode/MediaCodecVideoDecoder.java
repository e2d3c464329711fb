/*
 * Decodes video synchronously with MediaExtractor and MediaCodec in a pull model. setDataSource
 * reads metadata and selects a video track, setSurfaceTexture supplies the output surface, and
 * createCodec then configures and starts a decoder for that track, so those calls must come in
 * that order. Each decodeFrame call repeats decodeStep, which feeds at most one sample and polls
 * at most one output buffer, until a frame is returned, the stream ends or the decoder is stopped.
 * The returned FrameResult carries an output buffer index that the caller hands back through
 * releaseOutput; flush and release free the codec and the extractor.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.util.VideoInfoUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecExtractException;
import com.cydelor.codecsdk.mediacodec.legacy.LegacyCodecBase;
import com.cydelor.codecsdk.mediacodec.util.CodecUtil;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 使用MediaCodec解码视频
 */
@Deprecated
public final class MediaCodecVideoDecoder extends LegacyCodecBase {
    protected Context appContext;
    protected Uri sourceUri;
    protected Surface outputSurface;
    protected MediaExtractor extractor;
    protected MediaCodec codec;
    protected MediaCodec.BufferInfo bufferInfo;
    /**
     * -1 means no video track is selected; isValid and hasTrack test it.
     */
    protected int trackIndex = -1;
    /**
     * Estimated index of the last sample submitted, from its time and the frame rate.
     */
    protected int currentFrame;
    /**
     * Same estimate for the last output buffer, -1 until one arrives.
     */
    protected int decodedFrameIndex = -1;
    /**
     * Set when a decoded buffer carries the end-of-stream flag.
     */
    protected volatile boolean finished = false;
    /**
     * Set by flush, a failed track selection or a failed createCodec; decodeFrame stops looping
     * once it is true.
     */
    protected volatile boolean stopped = false;
    /**
     * Once true, no more input buffers are dequeued.
     */
    protected boolean inputEos = false;
    protected volatile boolean outputEos = false;
    protected VideoInfo videoInfo = new VideoInfo();
    private boolean useMetadataExtract = true;

    private MediaCodecVideoDecoder(Context context) {
        appContext = context;
    }

    public static MediaCodecVideoDecoder create(Context context) {
        return new MediaCodecVideoDecoder(context);
    }

    /**
     * Repeats decodeStep on one FrameResult until a step returns non-zero, output reaches end of
     * stream or stopped is set. Status 0 means no frame this step (no output, buffers changed,
     * format changed), so the loop runs again; 1 is a frame, 2 is a frame at end of stream or
     * output already ended, 3 an unexpected index and 4 an invalid decoder. The frame is usable
     * only if ready is true.
     */
    public FrameResult decodeFrame() throws MediaCodecExtractException {
        FrameResult frame = new FrameResult();
        long startTime = System.currentTimeMillis();
        boolean eof = false;
        while (!eof) {
            int result = decodeStep(frame);
            LogUtils.d("VideoDecodeCoreMCSync", ": decodeStatus: " + result + " flag: " + stopped);
            // any non-zero step status ends the loop
            eof = (result != 0);
            if (outputEos || stopped) {
                // 解码完毕
                eof = true;
            }
            long currentTime = System.currentTimeMillis();
            // More than 500 ms of wall time without a non-zero status throws; each step waits at
            // most 1 ms in each of its two dequeue calls.
            if (currentTime - startTime > 500) {
                LogUtils.e("VideoDecodeCoreMCSync",
                        "跌入死循环 decodeUntilOneVideoFrame costTime:" + (currentTime - startTime));
                throw new MediaCodecExtractException("MediaCodec 跌入死循环，no output from decoder available");
            }
        }
        return frame;
    }

    /**
     * One round of input then output. Input dequeues a buffer, fills it from the extractor, or
     * sends an empty EOS buffer when readSampleData returns a negative size. Output dequeues one
     * buffer and maps the outcome to the status codes used by decodeFrame. Any Throwable is
     * rethrown as MediaCodecExtractException.
     */
    protected int decodeStep(FrameResult frame) throws MediaCodecExtractException {
        if (!isValid()) {
            LogUtils.e("VideoDecodeCoreMCSync", "mediaCodec decoder is inValid, self:" + hashCode());
            return 4;
        }
        int result = 0;
        // Microseconds, as MediaCodec dequeue calls expect, so 1 ms per wait.
        long timeout = 1000L;
        try {
            if (!inputEos) {
                int inputIndex = codec.dequeueInputBuffer(timeout);
                if (inputIndex >= 0) {
                    ByteBuffer buffer;
                    // From Lollipop the per-index getter is used; older releases index the input
                    // buffer array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buffer = codec.getInputBuffer(inputIndex);
                    } else {
                        ByteBuffer[] inputBuffers = codec.getInputBuffers();
                        buffer = inputBuffers[inputIndex];
                    }
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    // Microseconds to milliseconds, e.g. 2000000 becomes 2000.
                    long sampleTime = extractor.getSampleTime() / 1000;
                    LogUtils.d("VideoDecodeCoreMCSync", "decode sample time: " + sampleTime);
                    LogUtils.d("VideoDecodeCoreMCSync", "target seek time: 当前内部的sampleTime： " + sampleTime);
                    if (sampleSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                        LogUtils.d("VideoDecodeCoreMCSync", "decode input EOS");
                    } else {
                        // A mismatched track is only logged; the sample is still queued.
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            LogUtils.w("VideoDecodeCoreMCSync", "warning: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        // The codec gets the time in microseconds, unlike the millisecond
                        // sampleTime above.
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0 /*flags*/);
                        LogUtils.i("VideoDecodeCoreMCSync", "submitted frame " + currentFrame + " to decoder, size: " + sampleSize);
                        // Frame index from milliseconds: at 30 fps a sample at 1000 ms gives 1000
                        // / 33.33 = 30.
                        currentFrame = (int) (sampleTime / (1000f / videoInfo.frameRate));
                        // After this, getSampleTime reports the next sample, not the one just
                        // submitted.
                        extractor.advance();
                    }
                } else {
                    LogUtils.d("VideoDecodeCoreMCSync", "input buffer not available " + inputIndex);
                }
            }
            if (!outputEos) {
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeout);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    LogUtils.i("VideoDecodeCoreMCSync", "no output from decoder available");
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    LogUtils.i("VideoDecodeCoreMCSync", "decoder output buffers changed");
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    LogUtils.i("VideoDecodeCoreMCSync", "decoder output format changed: " + codec.getOutputFormat());
                } else if (outputIndex < 0) {
                    // let's ignore it
                    result = 3;
                    codec.releaseOutputBuffer(outputIndex, true /*render*/);
                    LogUtils.w("VideoDecodeCoreMCSync", "unexpected result from decoder.dequeueOutputBuffer: " +
                            outputIndex);
                } else {
                    LogUtils.i("VideoDecodeCoreMCSync", "out buffer index: " + outputIndex + " ,size: " + bufferInfo.size);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LogUtils.d("VideoDecodeCoreMCSync", "decoder output EOS");
                        outputEos = true;
                    }
                    // Extractor position now, which is the next sample to read, so it usually runs
                    // ahead of decodeTime; the log prints the gap. At end of input getSampleTime
                    // returns -1, which divides to 0.
                    long sampleTime = extractor.getSampleTime() / 1000;
                    long decodeTime = bufferInfo.presentationTimeUs / 1000;
                    LogUtils.i("VideoDecodeCoreMCSync", "target seek time: sampleTime: " + sampleTime + " ,decodeTime: "
                            + decodeTime + " ,delta: " + (sampleTime - decodeTime));

                    // The buffer stays owned by the codec; the caller renders or frees it by
                    // passing bufferIndex to releaseOutput.
                    frame.codec = codec;
                    frame.bufferIndex = outputIndex;
                    frame.decodeTime = decodeTime;
                    frame.sampleTime = sampleTime;
                    frame.ready = true;

                    // 2 when this buffer ends the stream, otherwise 1; finished mirrors outputEos.
                    result = 2;
                    finished = outputEos;
                    if (!outputEos) {
                        LogUtils.d("VideoDecodeCoreMCSync", "current videoDecodePosition：" + decodeTime);
                        result = 1;
                    }
                    decodedFrameIndex = (int) (decodeTime / (1000f / videoInfo.frameRate));
                    LogUtils.d("VideoDecodeCoreMCSync", "frame " + decodedFrameIndex);
                }
            } else {
                // Output already ended, so 2 is reported without touching the codec.
                result = 2;
            }
        } catch (Throwable t) {
            // 异常发生，返回异常
            throw new MediaCodecExtractException(t.toString());
        }
        return result;
    }

    public void flush() {
        // Setting stopped ends a running decodeFrame loop; trackIndex -1 makes isValid false, so
        // later decodeStep calls return 4 until setDataSource selects a track again.
        stopped = true;
        releaseCodec();
        releaseExtractor();
        trackIndex = -1;
    }

    protected int selectVideoTrack() {
        MediaExtractor mediaExtractor = new MediaExtractor();
        int index = -1;
        // Assigned before setDataSource so releaseExtractor can free the extractor even when
        // opening the source fails.
        extractor = mediaExtractor;

        try {
            mediaExtractor.setDataSource(appContext, sourceUri, null);
            // A -1 from selectTrack or an IOException leaves index at -1 and no track selected.
            index = CodecUtil.selectTrack(extractor, "video/");

            if (index >= 0) {
                extractor.selectTrack(index);
                int fps = CodecUtil.findVideoFPS(extractor, index);
                // A non-positive fps keeps the frame rate read by extractMetadata.
                if (fps > 0) {
                    videoInfo.frameRate = fps;
                }
            }
        } catch (IOException e) {
            LogUtils.e("VideoDecodeCoreMCSync", "internalPrepareVideo exception: " + e.toString());
        }

        return index;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public boolean hasTrack() {
        return trackIndex >= 0;
    }

    /**
     * Needs a track selected by setDataSource, and setSurfaceTexture first if output should go to
     * a surface, since configure takes outputSurface. Returns at once if a codec already exists;
     * any failure sets stopped and is rethrown as MediaCodecConfigException.
     */
    public void createCodec() throws MediaCodecConfigException {
        if (codec != null) {
            return;
        }

        try {
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, outputSurface, null, 0);
            codec.start();
            LogUtils.w("VideoDecodeCoreMCSync", "videoDecoder is starting");
        } catch (Exception e) {
            stopped = true;
            throw new MediaCodecConfigException(e.toString());
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * All three must hold before decodeStep touches the codec.
     */
    public boolean isValid() {
        return extractor != null && codec != null && trackIndex >= 0;
    }

    public void setDataSource(Uri sourceUri) {
        this.sourceUri = sourceUri;
        // Metadata comes first so a frame rate found by selectVideoTrack can override it.
        extractMetadata(sourceUri);
        trackIndex = selectVideoTrack();
        // With no track, stopped is set and bufferInfo is not created.
        if (trackIndex < 0) {
            stopped = true;
            return;
        }
        // One BufferInfo is reused by every output dequeue and read by releaseOutput.
        bufferInfo = new MediaCodec.BufferInfo();
        resetState();
    }

    public void releaseOutput(int bufferIndex) {
        // Renders only non-empty buffers; bufferInfo holds the most recently dequeued buffer, so
        // that buffer's size decides.
        boolean render = bufferInfo.size != 0;
        if (codec != null) {
            codec.releaseOutputBuffer(bufferIndex, render);
        }
    }

    public void releaseCodec() {
        // 释放MediaCodec
        MediaCodec mediaCodec = codec;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Throwable e) {
                LogUtils.e("VideoDecodeCoreMCSync", "releaseMediaCodec stop exception: " + e.toString());
            }
            try {
                mediaCodec.release();
            } catch (Throwable e) {
                LogUtils.e("VideoDecodeCoreMCSync", "releaseMediaCodec release exception: " + e.toString());
            }
            codec = null;
        }
    }

    public void releaseExtractor() {
        // 释放MediaExtractor
        MediaExtractor mediaExtractor = extractor;
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Throwable e) {
                LogUtils.e("VideoDecodeCoreMCSync", "releaseMediaExtractor exception: " + e.toString());
            }
            extractor = null;
        }
    }

    /**
     * Clears per-stream progress; stopped is left unchanged.
     */
    protected void resetState() {
        currentFrame = 0;
        decodedFrameIndex = -1;
        inputEos = false;
        outputEos = false;
        finished = false;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Only createCodec reads this surface, when configuring the decoder.
        outputSurface = new Surface(surfaceTexture);
    }

    protected void extractMetadata(Uri uri) {
        // useMetadataExtract is never reassigned in this class, so the metadata path is taken.
        if (useMetadataExtract) {
            VideoInfoUtils.readInfoByMetadata(appContext, uri, videoInfo);
        } else {
            VideoInfoUtils.readInfoByExtractor(appContext, uri, videoInfo);
        }
    }

    /**
     * Releases the codec, then the extractor.
     */
    public void release() {
        releaseCodec();
        releaseExtractor();
    }

    /**
     * Result of one decodeFrame call; fields are meaningful only when ready is true, and both
     * times are in milliseconds.
     */
    public class FrameResult {
        public long decodeTime; // 解码出的帧时间
        public long sampleTime; // 读取的帧时间
        public boolean ready;
        public int bufferIndex;
        public MediaCodec codec;
    }
}
