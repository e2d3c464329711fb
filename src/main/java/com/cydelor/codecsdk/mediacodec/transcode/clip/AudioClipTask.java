/*
 * Cuts the span from startTimeMs to endTimeMs out of an audio source and writes it to an MPEG-4
 * file. run validates the range, then picks a path by the source's extension: .mp3 and .aac
 * sources are decoded and re-encoded through AudioDecoderBase and AudioEncoder, while any other
 * source is copied sample by sample from MediaExtractor into MediaMuxer without re-encoding. Both
 * paths report progress, and report errors with numeric codes, through the inherited listener;
 * onSuccess or onCancel fires only when the chosen path returns true. The re-encoding path shares
 * state through fields: encoder callbacks create the muxer and write clipped samples, reading
 * durations set before decoding starts. The cancelled flag is polled between samples and frames.
 */
package com.cydelor.codecsdk.mediacodec.transcode.clip;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.task.BaseTask;
import com.cydelor.codecsdk.mediacodec.audio.decode.AudioDecoderBase;
import com.cydelor.codecsdk.mediacodec.encoder.audio.core.AudioEncoder;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecEncodeException;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecExtractException;
import com.cydelor.codecsdk.mediacodec.util.CodecUtil;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioClipTask extends BaseTask {

    /**
     * Compared against the lower-cased source path, so extension matching ignores case.
     */
    private static String mp3Suffix = ".mp3";
    private static String aacSuffix = ".aac";
    private final ClipParam clipParam;

    public AudioClipTask(Context context, ClipParam clipParam) {
        super(context);
        this.clipParam = clipParam;
    }

    /**
     * Empty body; each clip path releases its own extractor, decoder, encoder and muxer.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void run() {
        // A task cancelled before it starts returns without any callback, not even onStart.
        if (cancelled) {
            return;
        }
        long st = System.currentTimeMillis();
        if (listener != null) {
            listener.onStart();
        }
        // Both bounds are in milliseconds and must be non-negative, with the start strictly before
        // the end; for example 5000 to 5000 is rejected with code 11. An end past the source's
        // length is allowed, because each path clamps it.
        if (clipParam.startTimeMs < 0 || clipParam.endTimeMs < 0
                || clipParam.startTimeMs >= clipParam.endTimeMs) {
            LogUtils.warn("AudioClipTaskMC", "参数非法");
            String msg = ErrorMessages.getMessage(11);
            if (listener != null) listener.onError(11, msg);
            return;
        }
        boolean ret;
        String srcPath = clipParam.srcPath.toLowerCase();
        if (srcPath.endsWith(mp3Suffix) || srcPath.endsWith(aacSuffix)) {
            ret = clipByTranscoder();
        } else {
            ret = clipAudioTrack();
        }
        // Failures were already reported through onError inside the path. A cancel during clipping
        // still returns true, so the listener gets onCancel instead of onSuccess.
        if (ret && listener != null) {
            if (cancelled) {
                listener.onCancel();
            } else {
                listener.onSuccess();
            }
        }
        // Elapsed milliseconds are logged after success, failure or cancel, but not after the
        // range-check return above.
        LogUtils.error("AudioClipTaskMC", "clip cost time: " + (System.currentTimeMillis() - st));
    }

    /**
     * 裁剪音轨
     */
    private boolean clipAudioTrack() {
        // Remuxing path: copies compressed samples of the track found by CodecUtil.findAudioTrack
        // straight into the muxer.
        MediaExtractor mAudioExtractor = new MediaExtractor();
        boolean result = true;
        long mVideoDuration = 0L;
        MediaFormat af = null;
        try {
            mAudioExtractor.setDataSource(clipParam.srcPath);
            int aTrack = CodecUtil.findAudioTrack(mAudioExtractor);
            if (aTrack >= 0) {
                mAudioExtractor.selectTrack(aTrack);
                af = mAudioExtractor.getTrackFormat(aTrack);
                // The duration is used as milliseconds: it clamps the end bound and scales
                // progress.
                mVideoDuration = CodecUtil.getVideoDuration(clipParam.srcPath);
                if (af != null) {
                    LogUtils.debug("AudioClipTaskMC", "audio format:" + af.toString());
                }
            } else {
                LogUtils.error("AudioClipTaskMC", "No audio track audio/ found in " + clipParam.srcPath);
                mAudioExtractor.release();
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error("AudioClipTaskMC", "audio extractor create err in path:" + clipParam.srcPath);
            mAudioExtractor.release();
            result = false;
        }
        // A missing audio track and an unreadable source both report -1030 and return false; the
        // extractor was already released on both branches.
        if (!result && listener != null) {
            String msg = ErrorMessages.getMessage(-1030);
            listener.onError(-1030, msg);
        }
        if (!result) {
            return false;
        }
        MediaMuxer mediaMuxer = null;
        int ai = 0;
        ByteBuffer audioBuff = null;
        try {
            mediaMuxer = new MediaMuxer(clipParam.dstPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The track keeps the source's format unchanged, so samples pass through without being
            // decoded.
            ai = mediaMuxer.addTrack(af);
            int maxInputSize = CodecUtil.getMaxInputSize(af);
            // Falls back to an 8 KiB buffer when the reported max input size is zero or negative.
            if (maxInputSize <= 0) {
                maxInputSize = 8 * 1024;
            }
            LogUtils.debug("AudioClipTaskMC", "audio buffer size:" + maxInputSize);
            audioBuff = ByteBuffer.allocate(maxInputSize);
            MediaCodec.BufferInfo vBufferInfo = new MediaCodec.BufferInfo();
            mediaMuxer.start();

            boolean aDone = false;
            final long st = clipParam.startTimeMs;
            // Clamps the end to the source duration; for example 0 to 60000 on a 45000 ms file
            // copies only up to 45000.
            final long et = Math.min(clipParam.endTimeMs, mVideoDuration);
            while (!aDone && !cancelled) {
                audioBuff.rewind();
                int sampleSize = mAudioExtractor.readSampleData(audioBuff, 0);
                if (sampleSize >= 0) {
                    LogUtils.debug("AudioClipTaskMC", "write audio read frame size:" + sampleSize);
                    long vPts = mAudioExtractor.getSampleTime();
                    // Sample times are microseconds and the bounds are milliseconds, hence the
                    // factor of 1000. The first sample past the end stops the copy, while samples
                    // before the start are skipped but still advanced over.
                    if (vPts > et * 1000) {
                        LogUtils.debug("AudioClipTaskMC", "audio extract done");
                        break;
                    }
                    if (vPts >= st * 1000) {
                        vBufferInfo.offset = 0;
                        vBufferInfo.size = sampleSize;
                        //必须是相对时间戳,从0开始
                        vBufferInfo.presentationTimeUs = vPts - st * 1000;
                        vBufferInfo.flags = mAudioExtractor.getSampleFlags();
                        audioBuff.rewind();
                        LogUtils.debug("AudioClipTaskMC", "totalPresentationTimeUs: " + vPts + ", mVideoDuration: " + mVideoDuration * 1000 + ", presentationTimeUs: " + vPts);
                        LogUtils.debug("AudioClipTaskMC", "audio write sample track: " + ai + ", frame size: " + vBufferInfo.size + ", presentationTimeUs: " + vBufferInfo.presentationTimeUs + ", flags: " + vBufferInfo.flags);
                        mediaMuxer.writeSampleData(ai, audioBuff, vBufferInfo);
                    }
                    // Without this advance, the next iteration would read the same sample again
                    // and never finish.
                    mAudioExtractor.advance();

                    if (listener != null) {
                        // vPts / 1000 is an integer millisecond value. Before the start, progress
                        // is position over the whole duration. After it, the clipped span is
                        // mapped onto the rest: with duration 10000, st 2000, et 6000 and vPts
                        // 4,000,000, dv = 0.5 and progress = 0.2 + 0.8 * 0.5 = 0.6.
                        float progress = vPts / 1000 * 1.0f / mVideoDuration;
                        if (vPts / 1000 >= st) {
                            float dv = (vPts / 1000 - st) * 1.0f / (et - st);
                            progress = st * 1.0f / mVideoDuration + (1 - st * 1.0f / mVideoDuration) * dv;
                        }
                        listener.onProgress(progress);
                    }
                } else {
                    // A negative size means the extractor has no more samples.
                    aDone = true;
                }
            }
        } catch (IOException e) {
            // The failure falls through to the muxer and extractor cleanup below before -1040 is
            // reported.
            result = false;
            e.printStackTrace();
        }

        // The muxer is stopped even after a failure or cancel. Errors from stop, such as no
        // samples having been written, fail the clip.
        if (mediaMuxer != null) {
            try {
                mediaMuxer.stop();
                mediaMuxer.release();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        mAudioExtractor.release();
        if (audioBuff != null) {
            audioBuff.clear();
        }

        // A failure while muxing reports -1040.
        if (!result && listener != null) {
            String msg = ErrorMessages.getMessage(-1040);
            listener.onError(-1040, msg);
        }
        return result;
    }


    /**
     * The clipped span (end minus clamped start) in milliseconds; set in clipByTranscoder and read
     * by writeClippedSample for progress.
     */
    private long videoDurationMs;
    /**
     * The decoder-reported duration, used by writeClippedSample to clamp the end bound the same
     * way clipByTranscoder does.
     */
    private long totalDurationMs;
    /**
     * Null until the encoder reports its output format; writeClippedSample drops samples while it
     * is null.
     */
    private MediaMuxer muxer;
    private int audioTrackIndex;
    private long currentTimeUs;
    /**
     * Set when the muxer cannot be created in the format callback; turned into error -1040 after
     * the decode loop.
     */
    private boolean muxerFailed;

    /**
     * 使用编解码方式裁剪音频
     */

    private boolean clipByTranscoder() {
        // Re-encoding path: decodes frames, feeds those inside the range to the encoder, and lets
        // the encoder callbacks mux the output.
        boolean result = true;
        AudioDecoderBase decoder = AudioDecoderBase.create(context);
        decoder.setDataSource(Uri.parse(clipParam.srcPath));
        try {
            // A configure failure reports -1014 and returns before any encoder exists.
            decoder.configure();
        } catch (MediaCodecConfigException e) {
            e.printStackTrace();
            decoder.cancel();
            if (listener != null) {
                String msg = ErrorMessages.getMessage(-1014);
                if (listener != null) listener.onError(-1014, msg);
            }
            return false;
        }

        final AudioEncoder audioEncoder = AudioEncoder.create(context);
        //set frame listener
        audioEncoder.setOnFrameEncodedListener(new AudioEncoder.OnFrameEncodedListener() {
            @Override
            public void onFrameEncoded(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
                // Encoder output goes through writeClippedSample, which filters samples by range
                // and rebases their timestamps.
                writeClippedSample(bufferInfo, buffer);
            }
        });

        audioEncoder.setOnFormatChangedListener(new AudioEncoder.OnFormatChangedListener() {
            @Override
            public void onFormatChanged(MediaFormat outputFormat) {
                try {
                    // The muxer is created only here, because addTrack needs the encoder's actual
                    // output format.
                    muxer = new MediaMuxer(clipParam.dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    audioTrackIndex = muxer.addTrack(outputFormat);
                    muxer.start();
                } catch (IOException e) {
                    muxerFailed = true;
                    e.printStackTrace();
                }
            }
        });

        totalDurationMs = decoder.getAudioInfo().duration;
        int bitrate = decoder.getAudioInfo().bitrate;
        long startMs = clipParam.startTimeMs;
        long endMs = Math.min(clipParam.endTimeMs, totalDurationMs);
        // Both hold end minus start; for example 1000 to 5000 ms on a 3000 ms source gives 2000.
        long validateDuration = videoDurationMs = endMs - startMs;
        boolean encoderInit = false;
        while (!cancelled) {
            try {
                AudioDecoderBase.AudioFrame audioFrame = decoder.decodeFrame();
                if (audioFrame != null && audioFrame.valid) {
                    // The encoder is prepared once, on the first valid frame, with a fixed 96000
                    // bitrate and the decoder's channel count, bit depth and sample rate.
                    if (!encoderInit) {
                        audioEncoder.setBitrate(96000);
                        audioEncoder.setChannelCount(decoder.getChannelCount());
                        audioEncoder.setBitDepth(decoder.getBitDepth());
                        audioEncoder.setSampleRate(decoder.getSampleRate());
                        audioEncoder.prepare(clipParam.dstPath);
                        encoderInit = true;
                    }
                } else {
                    // A null or invalid frame skips the end-of-stream check below, so the loop
                    // goes on decoding until a valid frame, a cancel or an exception.
                    continue;
                }

                currentTimeUs = audioFrame.presentationTime;
                // Only frames inside the inclusive range are encoded; earlier frames are decoded
                // and dropped.
                if (currentTimeUs < startMs || currentTimeUs > endMs) {
                    //ignore when not in valid frame duration
                } else {
                    audioEncoder.encodeFrame(audioFrame.data, audioFrame.size);
                }

                if (listener != null) {
                    float progress = currentTimeUs * 1.0f / totalDurationMs;
                    if (currentTimeUs >= startMs) {
                        float dv = (currentTimeUs - startMs) * 1.0f / validateDuration;
                        progress = startMs * 1.0f / totalDurationMs + (1 - startMs * 1.0f / totalDurationMs) * dv;
                    }
                    listener.onProgress(progress);
                }
                // Decoding stops once a frame reaches the end bound or the decoder hits end of
                // stream; signalEndOfStream lets the encoder finish.
                if (currentTimeUs < endMs && !decoder.isEndOfStream()) continue;
                else {
                    //audio reached end.
                    audioEncoder.signalEndOfStream();
                    break;
                }
            } catch (MediaCodecExtractException e) {
                // Extraction failures report -1015 and encoding failures report -1020; both end
                // the loop with a false result.
                e.printStackTrace();
                decoder.cancel();
                audioEncoder.release();
                result = false;
                if (listener != null) {
                    String msg = ErrorMessages.getMessage(-1015);
                    if (listener != null) listener.onError(-1015, msg);
                }
                break;
            } catch (MediaCodecEncodeException e) {
                e.printStackTrace();
                decoder.cancel();
                audioEncoder.release();
                result = false;
                if (listener != null) {
                    String msg = ErrorMessages.getMessage(-1020);
                    if (listener != null) listener.onError(-1020, msg);
                }
                break;
            }
        }
        // Unlike the remuxing path, an exception from stop or release is only logged and does not
        // fail the clip.
        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A muxer creation failure reports -1040 only if no decode or encode error was already
        // reported.
        if (muxerFailed && result) {
            result = false;
            if (listener != null) listener.onError(-1040, ErrorMessages.getMessage(-1040));
        }
        decoder.cancel();
        audioEncoder.release();
        return result;
    }

    private void writeClippedSample(MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {
        long startMs = clipParam.startTimeMs;
        long endMs = Math.min(clipParam.endTimeMs, totalDurationMs);
        long presentationTimeUs = bufferInfo.presentationTimeUs;
        // The encoder's timestamps are microseconds, so the millisecond bounds are scaled by 1000.
        // Samples outside the range, or produced before the muxer exists, are not written.
        if (muxer != null && presentationTimeUs >= startMs * 1000 && presentationTimeUs <= endMs * 1000) {
            //必须是相对时间戳,从0开始
            bufferInfo.presentationTimeUs = presentationTimeUs - startMs * 1000;
            LogUtils.debug("AudioClipTaskMC", "totalPresentationTimeUs: " + presentationTimeUs + ", mVideoDuration: " + videoDurationMs * 1000 + ", presentationTimeUs: " + presentationTimeUs);
            LogUtils.debug("AudioClipTaskMC", "audio write sample track: " + audioTrackIndex + ", frame size: " + bufferInfo.size + ", presentationTimeUs: " + bufferInfo.presentationTimeUs + ", flags: " + bufferInfo.flags);
            muxer.writeSampleData(audioTrackIndex, byteBuffer, bufferInfo);

        }

        if (listener != null) {
            // Same mapping as in the remuxing path, but divided by videoDurationMs, the clipped
            // span, rather than by the source duration.
            float progress = presentationTimeUs / 1000 * 1.0f / videoDurationMs;
            if (presentationTimeUs / 1000 >= startMs) {
                float dv = (presentationTimeUs / 1000 - startMs) * 1.0f / (endMs - startMs);
                progress = startMs * 1.0f / videoDurationMs + (1 - startMs * 1.0f / videoDurationMs) * dv;
            }
            listener.onProgress(progress);
        }

        if (byteBuffer != null) {
            // Resets the encoder's buffer position and limit after the write.
            byteBuffer.clear();
        }
    }
}
