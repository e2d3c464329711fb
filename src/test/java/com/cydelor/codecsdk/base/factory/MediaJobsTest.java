/*
 * Runs the codec SDK's encode, mux, clip, frame-decode and FFmpeg-helper jobs on the JVM and
 * checks their callbacks, return codes and output sizes. makeVideo and makeAudio write a file and
 * then register its MediaFormat and metadata under the file's path, through register and
 * ShadowMediaMetadataRetriever. setUp fixes the output directory and initialises BZMedia before
 * each test, and the file helpers and the BZMedia calls rely on both. The last test replaces the
 * native audio cache with ShadowAudioCache so the FFmpeg decoder has frames to play.
 */
package com.cydelor.codecsdk.base.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.AudioDecoder;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.base.codec.VideoFrameReader;
import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.codecsdk.base.core.AudioTranscoder;
import com.cydelor.codecsdk.base.util.VideoInfoUtils;
import com.cydelor.codecsdk.ffmpeg.AudioFrameReceiver;
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;
import com.cydelor.codecsdk.mediacodec.CodecFactoryMC;
import com.cydelor.nativecodec.NativeAudioDecodeCacheCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The media jobs on Robolectric's host. Its MediaMuxer writes the raw samples (no MP4 boxes) and
 * its MediaExtractor and MediaMetadataRetriever parse no file: they answer from what a test
 * registers. So each file made here is registered with the format and metadata it was made with.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the app's own start-up (MainApplication) inits these libraries on its threads.
@Config(application = android.app.Application.class)
public class MediaJobsTest {
    /**
     * Frame width and height feed the encoder input, the registered format and metadata, and the
     * size assertions alike, so one change here keeps them all in step.
     */
    private static final int W = 16;
    private static final int H = 16;
    /**
     * Frames encoded per video; at 10 fps this gives the 1 s duration registered below, and the
     * expected file length is 10 × 384 = 3840 bytes.
     */
    private static final int FRAMES = 10;
    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        // All made files go into this directory, so file names must be distinct within one test.
        dir = context.getFilesDir();
        // Initialised before each test, because the info test and the mux test call BZMedia's
        // static methods directly.
        BZMedia.init(context, false);
    }

    /** A 1 s, 10 fps, 16x16 H.264 MP4 made with the app's own MediaCodec encoder. */
    private File makeVideo(String name) throws Exception {
        File file = new File(dir, name);
        // The encoded output length is later checked against raw frame bytes, as the host
        // MediaCodec copies input to output unchanged.
        VideoEncoder encoder = CodecFactory.createAutoVideoEncoder(context, 1);
        EncodeParam param = new EncodeParam();
        param.savePath = file.getPath();
        param.srcWidth = W;
        param.srcHeight = H;
        param.videoRate = 10;
        // The 90° rotation set here is repeated in the METADATA_KEY_VIDEO_ROTATION entry below;
        // both must agree for the rotation checks.
        param.videoRotate = 90;
        assertTrue(encoder.start(param));
        for (int i = 0; i < FRAMES; i++) {
            VideoFrame frame = new VideoFrame(W, H, 7);
            // Each frame is filled with its own index (frame 3 is all 3s), so the written samples
            // are not identical.
            Arrays.fill(frame.getData(), (byte) i);
            assertTrue(encoder.encodeFrame(frame));
        }
        // stop comes before the count check; the count must equal FRAMES, one encoded sample for
        // each encodeFrame.
        encoder.stop();
        assertEquals(FRAMES, encoder.getEncodedFrameCount());
        // The host extractor cannot parse the file, so this format states what it holds: AVC at
        // 16×16, 10 fps, and KEY_DURATION in microseconds (1,000,000 µs = 1 s), matching the
        // "1000" ms metadata duration.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, W, H);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        register(file, format, "1000");
        // Metadata entries are keyed by the path string, so readers must be given exactly
        // file.getPath().
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + W);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + H);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "" + FRAMES);
        return file;
    }

    /** 2 s of 8 kHz mono AAC-framed bytes, written by hand. */
    private File makeAudio(String name) throws Exception {
        File file = new File(dir, name);
        // 2000 bytes of a sine scaled to ±100, which stays within byte range; the registered 2 s
        // duration comes from the format and metadata below, not from this length.
        byte[] samples = new byte[2000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (100 * Math.sin(i / 4.0));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples);
        }
        // AAC at 8000 Hz, one channel, with KEY_DURATION 2,000,000 µs to match the "2000" ms
        // metadata entry.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        register(file, format, "2000");
        return file;
    }

    /**
     * Registers a made file with both host shadows: one extractor track whose sample data is the
     * whole file, and the duration the metadata retriever returns. The file must be fully written
     * and closed first, since its bytes are read here; durationMs is in milliseconds while the
     * format's KEY_DURATION is in microseconds.
     */
    private void register(File file, MediaFormat format, String durationMs) throws Exception {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, Files.readAllBytes(file.toPath()));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    /**
     * Checks the encoded file's length and that VideoInfoUtils, FFmpegUtil and BZMedia each report
     * the registered size, rotation, duration and frame rate for it.
     */
    @Test
    public void encodedVideoIsWrittenAndItsInfoRead() throws Exception {
        File video = makeVideo("made.mp4");
        // NV21 16x16 frames are 384 bytes; the host muxer stores each encoded sample as is.
        assertEquals(FRAMES * W * H * 3 / 2, video.length());

        VideoInfo info = new VideoInfo();
        // readVideoInfo fills the VideoInfo passed in rather than returning one.
        VideoInfoUtils.readVideoInfo(context, video.getPath(), info);
        assertEquals(W, info.width);
        assertEquals(90, info.rotation);
        // Duration here is in milliseconds, from the "1000" metadata entry.
        assertEquals(1000, info.duration);
        assertEquals(10f, info.frameRate, 0.01f);
        assertEquals(W, FFmpegUtil.getVideoSize(video.getPath()).x);
        assertEquals(10f, FFmpegUtil.getVideoFPS(video.getPath()), 0.01f);
        assertEquals(1000, FFmpegUtil.getMediaDuration(video.getPath()));
        // The host extractor gives every sample time 0, and the pts info for this file is expected
        // to come back invalid.
        assertFalse(FFmpegUtil.getVideoPtsInfo(video.getPath()).isValid());
        // Height, duration and rotation through BZMedia also come from the metadata registered for
        // this path.
        assertEquals(H, BZMedia.getVideoHeight(video.getPath()));
        assertEquals(1000, BZMedia.getMediaDuration(video.getPath()));
        assertEquals(90, BZMedia.getVideoRotate(video.getPath()));
    }

    /**
     * Muxes the made video with one audio track, checks callback order and output size, then runs
     * two BZMedia audio helpers on the same files.
     */
    @Test
    public void videoAndAudioAreMuxedWithProgressAndCompletion() throws Exception {
        File video = makeVideo("v.mp4");
        File audio = makeAudio("a.m4a");
        File out = new File(dir, "out.mp4");
        // Each callback appends its name; onMuxError adds its code, so an error shows up in the
        // order check.
        final List<String> events = new ArrayList<>();
        VideoMuxer muxer = CodecFactory.createVideoMuxer(context, 2);
        muxer.setMuxCallback(new VideoMuxer.MuxCallback() {
            public void onMuxStart(VideoMuxer m) { events.add("start"); }
            public void onMuxProgress(VideoMuxer m, float p) { events.add("progress"); }
            public void onMuxError(VideoMuxer m, int e, String s) { events.add("error " + e); }
            public void onMuxFinish(VideoMuxer m) { events.add("finish"); }
            public void onMuxSuccess(VideoMuxer m) { events.add("success"); }
        });
        muxer.setMode(1);
        // In this job key carries the video source, value the output path and values the audio
        // sources.
        MediaParam param = new MediaParam();
        param.key = video.getPath();
        param.value = out.getPath();
        param.values = Arrays.asList(audio.getPath());
        // The assertions read events as soon as start returns, so all callbacks must have run by
        // then.
        muxer.start(param);
        // Progress entries are stripped because their count can vary; what is left must be exactly
        // start, success, finish, in that order.
        assertEquals(Arrays.asList("start", "success", "finish"), strip(events));
        assertTrue(events.contains("progress"));
        // The video sample, then the audio sample, each written once.
        assertEquals(video.length() + audio.length(), out.length());

        File out2 = new File(dir, "bgm.mp4");
        // addBackgroundMusic writes out2 from the same video and audio and is expected to return 0
        // for these inputs.
        assertEquals(0, BZMedia.addBackgroundMusic(video.getPath(), out2.getPath(), audio.getPath(), 1, 1, null));
        // Its output must have the same length as the muxer's, that is video plus audio bytes.
        assertEquals(out.length(), out2.length());
        // mixAudios2Video on these inputs is expected to return -1.
        assertEquals(-1, BZMedia.mixAudios2Video(out2.getPath(), audio.getPath(), new String[]{audio.getPath()}, null));
    }

    /**
     * Returns a new list with every event except "progress", order kept; for example [start,
     * progress, progress, success, finish] becomes [start, success, finish]. The input list is
     * left unchanged.
     */
    private static List<String> strip(List<String> events) {
        List<String> result = new ArrayList<>();
        for (String e : events) {
            if (!e.equals("progress")) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Clips the first second of two audio sources through one transcoder and expects each run to
     * end with finish and a non-empty output file.
     */
    @Test
    public void audioIsClippedByRemuxAndByTranscode() throws Exception {
        File audio = makeAudio("song.m4a");
        // Same bytes and same registered AAC format as song.m4a; only the name and extension
        // differ.
        File mp3 = makeAudio("song.mp3");
        // One transcoder is reused for both sources, so it must accept a second transcode after
        // the first finishes.
        AudioTranscoder transcoder = CodecFactoryMC.createAudioTranscoder(context);
        // The checks after transcode read events immediately, so each transcode has to complete
        // before it returns.
        transcoder.setSynchronous(true);
        for (File src : new File[]{audio, mp3}) {
            // A fresh list per source, so the last-event check sees only this run.
            final List<String> events = new ArrayList<>();
            ClipParam param = new ClipParam();
            param.srcPath = src.getPath();
            // Output name is the source name plus ".mp4", e.g. song.m4a.mp4, which keeps the two
            // outputs apart.
            param.dstPath = new File(dir, src.getName() + ".mp4").getPath();
            param.startTimeMs = 0;
            // Clips 0 to 1000 ms of the 2000 ms source.
            param.endTimeMs = 1000;
            transcoder.transcode(param, recorder(events));
            // The source name is the assertion message, naming the file whose run did not end in
            // finish.
            assertEquals(src.getName(), "finish", events.get(events.size() - 1));
            assertTrue(new File(param.dstPath).length() > 0);
        }
    }

    /**
     * Builds a callback that records start, cancel, finish and errors with code and message, and
     * ignores progress.
     */
    private AudioTranscoder.Callback recorder(final List<String> events) {
        return new AudioTranscoder.Callback() {
            public void onStart(AudioTranscoder t) { events.add("start"); }
            public void onProgress(AudioTranscoder t, float p) { }
            public void onError(AudioTranscoder t, int code, String msg) { events.add("error " + code + " " + msg); }
            public void onCancel(AudioTranscoder t) { events.add("cancel"); }
            public void onFinish(AudioTranscoder t) { events.add("finish"); }
        };
    }

    /**
     * Robolectric's MediaCodec copies input to output and gives no output Image or GL texture,
     * and its extractor gives every sample time 0: frames are found by pts but carry no pixels.
     */
    @Test
    public void framesAreDecodedByTimeForPreviewAndExport() throws Exception {
        // Decoded frames carry no pixels here, so both paths are checked by timestamp, size and
        // frame rate only.
        File video = makeVideo("d.mp4");
        // Export: the player's frame reader decodes the frame at a time, synchronously.
        VideoFrameReader reader = (VideoFrameReader) CodecFactory.createAutoFrameReader(context, 6);
        // The source is a file Uri; start follows setSource and must come before getFrame.
        reader.setSource(Uri.fromFile(video));
        reader.start();
        // Time 0 is the only sample time the host extractor reports, so it is the frame asked for.
        VideoFrame frame = reader.getFrame(0);
        assertTrue(frame.isValid() && frame.isTexture());
        assertEquals(0, frame.getTimestamp());
        assertEquals(W, frame.getWidth());
        assertEquals(10f, reader.getVideoInfo().frameRate, 0.01f);
        // The reader is released before a decoder is created on the same file.
        reader.release();

        // Preview: the decode engine's asynchronous decoder reports prepared from its thread.
        VideoDecoder decoder = CodecFactory.createAutoVideoDecoder(context, 1);
        // onPrepared comes from the decoder's own thread, so the test waits on a latch; if it does
        // not open within 5 s, the assertion fails.
        final CountDownLatch prepared = new CountDownLatch(1);
        decoder.setDecodeCallback(new VideoDecoder.DecodeCallback() {
            public void onPrepared(VideoDecoder d) { prepared.countDown(); }
        });
        // Audio/video sync is turned off; the file has only its one registered video track.
        decoder.setAudioVideoSync(false);
        decoder.load(Uri.fromFile(video));
        assertTrue(prepared.await(5, TimeUnit.SECONDS));
        // Height comes from the registered format and metadata, 16.
        assertEquals(H, decoder.getVideoInfo().height);
        decoder.release();
    }

    /**
     * Checks that an audio decoder can be created with FFmpeg initialised but no native library,
     * and that loading a source then reports one error.
     */
    @Test
    public void startWithoutNativeLibrariesAndFfmpegAudioDecoder() {
        FFmpegUtil.initFFmpeg();
        AudioDecoder decoder = CodecFactory.createAudioDecoder(context, 2);
        assertNotNull(decoder);
        final List<Integer> errors = new ArrayList<>();
        // Error codes are collected so the exact sequence can be compared.
        decoder.setOnErrorListener(new AudioDecoder.OnErrorListener() {
            public void onError(AudioDecoder d, int code, String msg) { errors.add(code); }
        });
        // The FFmpeg decoder's native cache reports no channels without its library.
        decoder.setDataSource(Uri.parse("/nonexistent.mp3"));
        // Exactly one error, code -1001, must come from setDataSource; a second report would fail
        // this check.
        assertEquals(Arrays.asList(-1001), errors);
    }

    /** A native audio cache that serves ten 100 ms frames of 8 kHz stereo, then none. */
    @Implements(NativeAudioDecodeCacheCore.class)
    public static class ShadowAudioCache {
        /**
         * Frames left to serve; each dequeueAudioBuffer call uses one, so starting from 10 the
         * calls return true ten times, then false.
         */
        static int frames = 10;
        /**
         * Returns a fixed handle; the other shadowed methods ignore the handle they get.
         */
        @Implementation protected static long create(Context c) { return 1; }
        @Implementation protected static int getChannelCounts(long p) { return 2; }
        @Implementation protected static int getSampleRate(long p) { return 8000; }
        /**
         * 3200 bytes per frame matches 100 ms of 8 kHz stereo at 2 bytes a sample: 8000 × 0.1 × 2
         * × 2 = 3200.
         */
        @Implementation protected static void registerFrameUploader(long p, AudioFrameReceiver r) { r.initAudioFrame(3200); }
        @Implementation protected static boolean dequeueAudioBuffer(long p) { return frames-- > 0; }
    }

    @Test
    @Config(shadows = ShadowAudioCache.class)
    public void ffmpegMusicProgressesAndPlaysToTheEnd() throws Exception {
        // No file exists at this path; only this duration entry is registered for it.
        ShadowMediaMetadataRetriever.addMetadata("/music.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        AudioDecoder decoder = CodecFactory.createAudioDecoder(context, 2);
        final List<Long> times = new ArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);
        decoder.setCallback(new AudioDecoder.DecodeCallback() {
            // Each timestamp is recorded; the latch opens once time reaches 1000 ms, which the ten
            // 100 ms frames can make.
            public void onTimestamp(AudioDecoder d, long time) { times.add(time); if (time >= 1000) end.countDown(); }
        });
        decoder.setDataSource(Uri.parse("/music.mp3"));
        decoder.start();
        // destroy runs whether or not the end was reached, so the decoder stops before the
        // assertions.
        boolean ended = end.await(5, TimeUnit.SECONDS);
        decoder.destroy();
        // The recorded times are the failure message.
        assertTrue(times.toString(), ended);
        // The first timestamp is 100 ms: time is reported after the first 100 ms frame, not at 0.
        assertEquals(100L, (long) times.get(0));
    }
}
