/*
 * Combines the video track of one file with the audio track of another into a single MPEG-4 file.
 * start reads the paths from a MediaParam and calls processMedia. processMedia opens the video
 * extractor, transcodes an .mp3 or .aac audio input into a temporary file if needed, and opens the
 * audio extractor. It then calls combineAndFinish, which creates the muxer, writes the video
 * samples and then the audio samples, reports status, deletes temporary files and releases
 * everything. Video timestamps are rebuilt from the frame rate, while audio timestamps are shifted
 * on each loop and cut off at the video duration. Progress goes through notifyProgress in slices
 * bounded by progressStart and progressEnd, and the stopped flag is checked in every sample loop.
 */
package com.cydelor.codecsdk.mediacodec.muxer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.cydelor.codecsdk.base.core.AudioTranscoder;
import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.codecsdk.mediacodec.CodecFactoryMC;
import com.cydelor.codecsdk.mediacodec.util.CodecUtil;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 视频和音频合成
 */
public final class VideoAudioMuxer extends VideoMuxer {

    private MediaMuxer muxer;
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    /**
     * Reusable sample buffers, sized in setupMuxer from each track's max input size and rewound
     * before each read and each write.
     */
    private ByteBuffer videoBuffer;
    private ByteBuffer audioBuffer;

    /**
     * Track indices inside the two extractors; -1 means no track has been chosen.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean hasAudio = false;
    private boolean hasVideo = false;
    /**
     * Durations in milliseconds from CodecUtil.getVideoDuration; videoDurationMs caps the written
     * timestamps of both tracks.
     */
    private long videoDurationMs = 0;
    private long audioDurationMs = 0;
    /**
     * Frames per second used to rebuild video timestamps; prepareVideoExtractor resets it to 25
     * before probing.
     */
    private int frameRate = 25;

    private MediaFormat videoFormat;
    private MediaFormat audioFormat;

    /**
     * Track indices returned by MediaMuxer.addTrack, separate from the extractor indices above.
     */
    private int audioMuxerTrack = -1;
    private int videoMuxerTrack = -1;

    /**
     * Split points of the 0..1 progress range: video writing reports from progressStart to
     * progressEnd, and audio from progressEnd to 1. With the defaults 0 and 1, video covers the
     * whole range and every audio report maps to 1.
     */
    private float progressStart = 0f;
    private float progressEnd = 1f;


    /**
     * Temporary transcoded audio files, deleted through deleteTempFiles when processing ends.
     */
    private List<String> tempFilePaths = new ArrayList<>();

    public VideoAudioMuxer(Context context) {
        super(context);
    }

    /**
     * Copies audio samples into the muxer with timestamps shifted by presentationTimeBase. It
     * stops at end of input, at the video duration, on stop, or on a write error, which returns
     * false. In loopMode 1, end of input rewinds the extractor and adds audioDurationMs to the
     * base, so a 4000 ms track under a 10000 ms video is written as 0-4000, 4000-8000 and
     * 8000-10000 ms.
     */
    private boolean writeAudioSamples(final MediaCodec.BufferInfo bufferInfo, final ProgressListener listener) {
        MediaExtractor extractor = audioExtractor;
        int trackIndex = audioMuxerTrack;
        ByteBuffer byteBuffer = audioBuffer;
        boolean result = true;
        long presentationTimeBase = 0;
        // Starts one millisecond before zero, so a first sample at time 0 is written.
        long lastPresentationTimeUs = -1000;
        boolean eof = false;
        while (!eof && !stopped) {
            byteBuffer.rewind();
            // A negative size means the selected track has no more samples.
            int sampleSize = extractor.readSampleData(byteBuffer, 0);
            Log.i("VideoMuxerMC", "writeAudioTrack: " + sampleSize);
            if (sampleSize < 0) {
                if (loopMode == 1) {
                    //needloop
                    presentationTimeBase += audioDurationMs * 1000;
                    // Rewinds for the next pass; continue goes back to reading without touching
                    // the sample branch.
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    continue;
                }
                eof = true;
            } else {
                LogUtils.debug("VideoMuxerMC", "write audio read frame size:" + sampleSize);
                long presentationTimeUs = extractor.getSampleTime();
                long totalPresentationTimeUs = presentationTimeUs + presentationTimeBase;
                // Audio running past the video's end ends the loop without error; in loop mode
                // this is the only exit apart from a stop or a write failure.
                if (totalPresentationTimeUs > videoDurationMs * 1000) {
                    LogUtils.debug("VideoMuxerMC", "audio extract done");
                    break;
                }
                bufferInfo.offset = 0;
                bufferInfo.size = sampleSize;
                bufferInfo.presentationTimeUs = totalPresentationTimeUs;
                bufferInfo.flags = extractor.getSampleFlags();
                byteBuffer.rewind();
                LogUtils.debug("VideoMuxerMC", "totalPresentationTimeUs: " + totalPresentationTimeUs + ", mVideoDuration: " + videoDurationMs * 1000 + ", presentationTimeUs: " + presentationTimeUs);
                LogUtils.debug("VideoMuxerMC", "audio write sample track: " + trackIndex + ", frame size: " + bufferInfo.size + ", presentationTimeUs: " + bufferInfo.presentationTimeUs + ", flags: " + bufferInfo.flags);

                try {
                    // A sample is written only when its whole-millisecond time moves past the
                    // previous one. For example, 20000 us followed by 20500 us both give 20 ms, so
                    // the second sample is dropped.
                    if (bufferInfo.presentationTimeUs / 1000 - lastPresentationTimeUs / 1000 > 0) {
                        muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
                    }
                    // Updated and advanced even for a skipped sample, so a dropped sample is not
                    // retried.
                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                    extractor.advance();
                    // Progress is measured against the video length, or against the shorter track
                    // in loopMode 0. For example, with 10000 ms video, 4000 ms audio and loopMode
                    // 0, a sample at 2000000 us gives 0.5.
                    float progress = totalPresentationTimeUs * 1f / (videoDurationMs * 1000f);
                    if (loopMode == 0) {
                        progress = totalPresentationTimeUs * 1f / (Math.min(videoDurationMs, audioDurationMs) * 1000f);
                    }
                    listener.onProgress(progress);
                } catch (Exception e) {
                    LogUtils.error("VideoMuxerMC", "audio write sample data err:" + e.toString());
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Copies video samples in extractor order, with timestamps rebuilt from frameRate instead of
     * read from the file, starting one frame interval after zero. At 25 fps each step is 40000 us,
     * so a 10000 ms video ends after 250 samples, because the 251st would be at 10040000 us.
     * Returns false only when a write throws.
     */
    private boolean writeVideoSamples(final MediaCodec.BufferInfo bufferInfo, final ProgressListener listener) {
        MediaExtractor extractor = videoExtractor;
        int trackIndex = videoMuxerTrack;
        boolean result = true;
        ByteBuffer byteBuffer = videoBuffer;
        long presentationTimeUs = 0;
        boolean eof = false;
        while (!eof && !stopped) {
            byteBuffer.rewind();
            int sampleSize = extractor.readSampleData(byteBuffer, 0);
            if (sampleSize < 0) {
                eof = true;
            } else {
                LogUtils.debug("VideoMuxerMC", "write video read frame size:" + sampleSize);
                // Integer division truncates; for example, 30 fps gives 33333 us per frame.
                presentationTimeUs += (1000 * 1000) / frameRate;
                if (presentationTimeUs > videoDurationMs * 1000) {
                    LogUtils.debug("VideoMuxerMC", "video extract done");
                    break;
                }
                bufferInfo.offset = 0;
                bufferInfo.size = sampleSize;
                bufferInfo.presentationTimeUs = presentationTimeUs;
                bufferInfo.flags = extractor.getSampleFlags();
                // On Lollipop and later, a sync sample's flags are replaced by
                // BUFFER_FLAG_KEY_FRAME alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                }
                // Resets the position before the buffer goes to the muxer, which reads size bytes
                // from offset 0.
                byteBuffer.rewind();
                LogUtils.debug("VideoMuxerMC", "video write sample track: " + trackIndex + ", frame size: " + bufferInfo.size + ", presentationTimeUs: " + bufferInfo.presentationTimeUs + ", flags: " + bufferInfo.flags);
                try {
                    muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
                    extractor.advance();
                    // Progress is the share of the video duration reached by the rebuilt
                    // timestamp.
                    listener.onProgress(presentationTimeUs * 1f / (videoDurationMs * 1000f));
                } catch (Exception e) {
                    LogUtils.error("VideoMuxerMC", "video write sample data err:" + e.toString());
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Starts the muxer, which has to come after every addTrack in setupMuxer, then writes video
     * before audio using one shared BufferInfo. Each loop's 0..1 progress is mapped into its
     * slice: with the 0.4/0.7 transcode split, video progress 0.5 reports 0.55 and audio progress
     * 0.5 reports 0.85. Audio is skipped if the video write failed.
     */
    private boolean writeTracks() {
        muxer.start();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean result = writeVideoSamples(bufferInfo, new ProgressListener() {
            @Override
            public void onProgress(float progress) {
                notifyProgress(progressStart + progress * (progressEnd - progressStart));
            }
        });
        if (result && hasAudio) {
            result = writeAudioSamples(bufferInfo, new ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    notifyProgress(progressEnd + progress * (1 - progressEnd));
                }
            });
        }
        return result;
    }

    /**
     * True only when the first audio path ends in .mp3 or .aac, ignoring case; these inputs are
     * transcoded before muxing.
     */
    private boolean isAudioInput() {
        if (this.audioPaths != null && !this.audioPaths.isEmpty()) {
            String audioType = this.audioPaths.get(0);
            if (audioType.toLowerCase().endsWith(".mp3") || audioType.toLowerCase().endsWith(".aac")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes each recorded temporary path.
     */
    private void deleteTempFiles() {
        if (tempFilePaths != null) {
            for (String tempPath : tempFilePaths) {
                CommonFileUtil.deleteFile(tempPath);
            }
        }
    }

    /**
     * Runs setup and sample copying, and reports error 1004 if either fails; otherwise it reports
     * status 3 when stopped and 2 when not. Both paths delete temporary files and call
     * releaseResources, whose muxer stop writes out the file.
     */
    private void combineAndFinish() {
        // setup
        boolean result = setupMuxer();

        // copy tracks
        result = result ? writeTracks() : result;
        if (!result) {
            notifyError(1004, ErrorMessages.getMessage(1004));
            deleteTempFiles();
            releaseResources();
            return;
        }
        LogUtils.info("VideoMuxerMC", "video combine finished");

        // A stop during copying is not treated as an error: the partial output is still finished
        // and reported with status 3.
        if (stopped) {
            notifyStatus(3);
        } else {
            notifyStatus(2);
        }
        deleteTempFiles();
        releaseResources();
    }

    /**
     * Opens the first audio path and selects the track CodecUtil.findAudioTrack reports. hasAudio
     * and audioDurationMs are reset first so values from an earlier run do not carry over. If the
     * file cannot be opened or has no audio track, the extractor is released and nulled and false
     * is returned.
     */
    private boolean prepareAudioExtractor() {
        hasAudio = false;
        audioDurationMs = 0;
        if (this.audioPaths == null || this.audioPaths.isEmpty()) {
            return false;
        }

        String audioPath = this.audioPaths.get(0);
        audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error("VideoMuxerMC", "audio extractor create err in path:" + audioPath);
            audioExtractor.release();
            audioExtractor = null;
            return false;
        }
        audioTrackIndex = CodecUtil.findAudioTrack(audioExtractor);
        if (audioTrackIndex >= 0) {
            hasAudio = true;
            audioExtractor.selectTrack(audioTrackIndex);
            audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            // Duration read from the file path; writeAudioSamples uses it as the offset for each
            // loop.
            audioDurationMs = CodecUtil.getVideoDuration(audioPath);
            if (audioFormat != null) {
                LogUtils.debug("VideoMuxerMC", "audio format:" + audioFormat.toString());
            }
        } else {
            LogUtils.error("VideoMuxerMC", "No audio track " + "audio/" + " found in " + audioPath);
            hasAudio = false;
            audioExtractor.release();
            audioExtractor = null;
        }
        return hasAudio;
    }

    /**
     * Drops old buffers, creates the MPEG-4 muxer at outputPath, and adds one track per prepared
     * input, recording the muxer track indices the write loops use. Buffers fall back to 1 MiB for
     * video and 8192 bytes for audio when CodecUtil reports no positive max input size. Returns
     * false only when the MediaMuxer constructor throws IOException.
     */
    private boolean setupMuxer() {
        videoMuxerTrack = -1;
        audioMuxerTrack = -1;
        if (videoBuffer != null) {
            videoBuffer.clear();
            videoBuffer = null;
        }
        if (audioBuffer != null) {
            audioBuffer.clear();
            audioBuffer = null;
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (hasVideo) {
            videoMuxerTrack = muxer.addTrack(videoFormat);
            int maxInputSize = CodecUtil.getMaxInputSize(videoFormat);
            videoBuffer = ByteBuffer.allocate(maxInputSize > 0 ? maxInputSize : 1024 * 1024);
        }
        if (hasAudio) {
            audioMuxerTrack = muxer.addTrack(audioFormat);
            int maxInputSize = CodecUtil.getMaxInputSize(audioFormat);
            maxInputSize = maxInputSize > 0 ? maxInputSize : 8192;
            LogUtils.debug("VideoMuxerMC", "audio buffer size:" + maxInputSize);
            audioBuffer = ByteBuffer.allocate(maxInputSize);
        }
        return true;
    }

    /**
     * Opens videoPath, selects the track from CodecUtil.findVideoTrack, and reads its format,
     * duration and frame rate. The fields are reset first. If the file cannot be opened or has no
     * video track, the extractor is released and nulled and false is returned.
     */
    private boolean prepareVideoExtractor() {
        hasVideo = false;
        videoDurationMs = 0;
        frameRate = 25;
        videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            videoExtractor.release();
            videoExtractor = null;
            return false;
        }
        videoTrackIndex = CodecUtil.findVideoTrack(videoExtractor);
        if (videoTrackIndex >= 0) {
            hasVideo = true;
            videoExtractor.selectTrack(videoTrackIndex);
            videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            videoDurationMs = CodecUtil.getVideoDuration(videoPath);
            // This rate drives both the timestamp step and the sample count limit in
            // writeVideoSamples.
            frameRate = CodecUtil.getFrameRate(videoFormat);
            if (videoFormat != null) {
                LogUtils.debug("VideoMuxerMC", "video format:" + videoFormat.toString());
            }
        } else {
            LogUtils.error("VideoMuxerMC", "No video track " + "video/" + " found in " + videoPath);
            hasVideo = false;
            videoExtractor.release();
            videoExtractor = null;
        }
        return hasVideo;
    }

    /**
     * Stops and releases the muxer, then releases the extractors, drops the buffers and resets
     * indices and formats. If stop or release throws, for example on a muxer that never started,
     * the error is logged and the field is still cleared in finally.
     */
    private void releaseResources() {
        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (Exception e) {
                LogUtils.error("VideoMuxerMC", "Muxer close error. No data was written");
            } finally {
                muxer = null;
            }
        }
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (videoBuffer != null) {
            videoBuffer.clear();
            videoBuffer = null;
        }
        if (audioBuffer != null) {
            audioBuffer.clear();
            audioBuffer = null;
        }
        audioMuxerTrack = -1;
        videoMuxerTrack = -1;
        audioTrackIndex = -1;
        videoTrackIndex = -1;
        videoFormat = null;
        audioFormat = null;
    }

    /**
     * Runs one job: status 0, video probe, optional audio transcode, audio probe, then either
     * error 1010 when there is no video track or the combine step. It returns without reporting
     * anything if already stopped. A missing or unreadable audio input is not an error; the output
     * then holds only video.
     */
    private void processMedia() {
        if (stopped) {
            return;
        }
        notifyStatus(0);

        hasVideo = prepareVideoExtractor();
        boolean needTranscode = false;
        // Transcoding happens only when there is a video track, because the clip end is the video
        // duration.
        if (hasVideo && isAudioInput()) {
            needTranscode = true;
        }
        if (needTranscode) {
            // With transcoding, the transcoder reports 0 to 0.4 of progress, then the video write
            // reports from 0.4 to 0.7 and the audio from 0.7 to 1.0.
            progressStart = 0.4f;
            progressEnd = 0.7f;
            // Time-based name inside the app's files directory. It is recorded before transcoding
            // so that the failure path deletes it too.
            String tempPath = context.getFilesDir() + "/" + "tmp_audio_transcode_" + System.currentTimeMillis() + ".mp4";
            tempFilePaths.add(tempPath);
            if (!transcodeAudio(tempPath)) {
                deleteTempFiles();
                return;
            }
            // Replaces the audio list so prepareAudioExtractor opens the transcoded file.
            audioPaths = new ArrayList<>();
            audioPaths.add(tempPath);
        }

        hasAudio = prepareAudioExtractor();
        if (!hasVideo) {
            String errorMsg = ErrorMessages.getMessage(1010);
            deleteTempFiles();
            notifyError(1010, errorMsg);
        } else {
            combineAndFinish();
        }
    }

    /**
     * Transcodes the first audio path into dstPath, clipped from 0 to videoDurationMs, with
     * progress filling 0 to progressStart. success[0] is read right after transcode returns, which
     * relies on the synchronous mode set here. A stop seen in a progress callback cancels the
     * transcoder and marks the run as failed.
     */
    private boolean transcodeAudio(final String dstPath) {
        String audioPath = audioPaths.get(0);

        // One-element array so the anonymous callback can change the flag.
        final boolean[] success = {true};

        final AudioTranscoder audioTranscoder = CodecFactoryMC.createAudioTranscoder(context);
        audioTranscoder.setSynchronous(true);
        ClipParam param = new ClipParam();
        param.srcPath = audioPath;
        param.dstPath = dstPath;
        param.startTimeMs = 0;
        param.endTimeMs = videoDurationMs;

        audioTranscoder.transcode(param, new AudioTranscoder.Callback() {
            @Override
            public void onProgress(AudioTranscoder transcoder, float progress) {
                notifyProgress(progress * progressStart);

                if (stopped) {
                    audioTranscoder.cancel();
                    success[0] = false;
                }
            }

            @Override
            public void onCancel(AudioTranscoder transcoder) {
                // Only reports status 3; the progress callback that triggered the cancel has
                // already cleared success.
                notifyStatus(3);
            }

            @Override
            public void onError(AudioTranscoder transcoder, int errorCode, String errorMessage) {
                // Errors are passed on with the transcoder's own code and message.
                success[0] = false;
                notifyError(errorCode, errorMessage);
            }

            @Override
            public void onStart(AudioTranscoder transcoder) {

            }

            @Override
            public void onFinish(AudioTranscoder transcoder) {

            }
        });
        return success[0];
    }

    /**
     * Public cleanup that delegates to releaseResources; temporary files are not deleted here.
     */
    @Override
    public void release() {
        releaseResources();
    }

    /**
     * Takes the output path from value, the video path from key and the audio paths from values,
     * then processes on the calling thread. If values is null or empty, audioPaths keeps whatever
     * it already held.
     */
    @Override
    public void start(MediaParam mediaParam) {
        outputPath = mediaParam.value;
        videoPath = mediaParam.key;
        if (mediaParam.values != null && !mediaParam.values.isEmpty()) {
            audioPaths = new ArrayList<>();
            audioPaths.addAll(mediaParam.values);
        }
        processMedia();
    }
}
