package com.cydelor.slideplayersdk.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.SlideFolder;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.param.SPAudioParam;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SlidePlayerEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listener calls come from the engine's threads, hence copy-on-write lists.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    private final List<FrameTime> frames = new CopyOnWriteArrayList<>();

    /**
     * Same polling as the view test, with a 10 s limit to leave room for export.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private SlidePlayerEngine prepare(File dir) {
        SdkInit.init(context);
        SlidePlayerEngine engine = new SlidePlayerEngine(context);
        // The compose JSON is built from the folder, as the app would before preparing.
        engine.prepare(dir.getPath(), new Gson().toJson(ComposeConverter.Companion.convert(context, dir.getPath(), false)), false);
        Watermark watermark = new Watermark();
        watermark.bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        watermark.rect = new RectF(0.4f, 0.9f, 0.6f, 0.95f);
        engine.setWatermark(watermark);
        engine.setQuality(8);
        engine.getConfigManager().setSaveWatermark(true);
        // Export at 360x640, half of the 720x1280 template.
        engine.getConfigManager().setTargetResolution(new Point(360, 640));
        engine.setListener(new SlidePlayerEngine.Listener() {
            public void onPrepared(SlidePlayerEngine e, String videoId) { events.add("prepared"); }
            public void onStart(SlidePlayerEngine e) { events.add("start"); }
            public void onFrame(SlidePlayerEngine e, FrameTime time) {
                FrameTime copy = new FrameTime();
                copy.timeMs = time.timeMs;
                frames.add(copy);
            }
            public void onPause(SlidePlayerEngine e) { }
            public void onProgress(SlidePlayerEngine e, float p) { progress.add(p); }
            public void onError(SlidePlayerEngine e, int code, String msg) { events.add("error " + code + " " + msg); }
            public void onStateChanged(SlidePlayerEngine e, int state) { }
            public void onFinish(SlidePlayerEngine e) { events.add("finish"); }
            public void onRelease(SlidePlayerEngine e) { }
        });
        return engine;
    }

    @Test
    public void exportsEveryFrameToTheFileWithProgress() throws Exception {
        File dir = SlideFolder.make(new File(tmp.getRoot(), "a_mv/9"), 10, true);
        File out = new File(tmp.getRoot(), "out.mp4");
        SlidePlayerEngine engine = prepare(dir);
        engine.startExport(out.getPath());
        // Stop waiting on either outcome, so an error fails the asserts below instead of timing
        // out.
        waitFor(() -> events.contains("finish") || events.toString().contains("error"));
        System.out.println("export: " + events + ", " + frames.size() + " frames, " + out.length() + " bytes");
        assertTrue(events.containsAll(List.of("prepared", "start", "finish")));
        // Exactly three events: no error and no repeated callback.
        assertEquals(3, events.size());
        // 10 frames plus the end frame make 11, the last at 10 * 40 = 400 ms.
        assertEquals(11, frames.size());
        assertEquals(400, frames.get(10).timeMs);
        // One progress report per frame, ending at 1.
        assertEquals(11, progress.size());
        assertEquals(1f, progress.get(10), 0f);
        // Robolectric's MediaCodec passes on the first 512 bytes (its buffer size) of each blank frame read back from the texture.
        assertEquals(11 * 512, out.length());
    }

    /** Robolectric's MediaExtractor parses no file: a file made here is registered with the format it was made with, as the media tests do. */
    private static void register(File file, MediaFormat format, long durationMs) throws Exception {
        // The file's whole content becomes the track's sample data; the duration comes from the
        // metadata, not from the file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, Files.readAllBytes(file.toPath()));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
    }

    @Test
    public void musicIsMuxedWithTheEncodedFrames() throws Exception {
        File dir = SlideFolder.make(new File(tmp.getRoot(), "a_mv/9"), 10, true);
        File music = new File(tmp.getRoot(), "song.m4a");
        // 1000 zero bytes; only their length matters to the size check at the end.
        Files.write(music.toPath(), new byte[1000]);
        // Reported as 2000 ms, longer than the 440 ms of video.
        register(music, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1), 2000);
        File out = new File(tmp.getRoot(), "mv.mp4");
        File encodeDir = tmp.newFolder("encode");
        long[] encoded = {0};
        SdkInit.init(context);
        SlideExporter exporter = new SlideExporter(context);
        exporter.prepare(dir.getPath(), new Gson().toJson(ComposeConverter.Companion.convert(context, dir.getPath(), false)), false);
        SPAudioParam param = new SPAudioParam();
        // Layer 3 is the audio layer in compose.json.
        param.layerId = 3;
        param.path = music.getPath();
        exporter.replaceRes(param);
        // The encoder's temporary file goes here, so the test can find it and later check that it
        // is removed.
        exporter.getConfigManager().setTmpDir(encodeDir.getPath());
        exporter.getConfigManager().setTargetResolution(new Point(360, 640));
        exporter.setListener(new SlideExporter.ExportListener() {
            public void onPrepared(SlideExporter e) { }
            public void onExportStart(SlideExporter e) { }
            public void onError(SlideExporter e, int error, String msg) { events.add("error " + error); }
            public void onEncodeError(SlideExporter e, int error) { events.add("error " + error); }
            public void onExportProgress(SlideExporter e, float p) { progress.add(p); }
            public void onExportFinish(SlideExporter e, String path) { events.add("finish"); }
            public void onExportCancelled(SlideExporter e) { }
            public void onFrameUpdate(SlideExporter e, FrameTime time) { }
            public void onRenderDone(SlideExporter e) {
                // The frames are encoded to a temporary file, which the muxer reads next.
                try {
                    // Expects the temporary directory to hold just the encoded video at this
                    // point.
                    File video = encodeDir.listFiles()[0];
                    encoded[0] = video.length();
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 360, 640);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
                    // 11 frames of 40 ms each.
                    register(video, format, 11 * 40);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
        exporter.startExport(out.getPath());
        waitFor(() -> events.contains("finish") || events.toString().contains("error"));
        assertEquals("[finish]", events.toString());
        // Same size as the plain export: 11 frames of 512 bytes.
        assertEquals(11 * 512, encoded[0]);
        // Both tracks: the encoded frames, then the music, each sample written as is by Robolectric's MediaMuxer.
        assertEquals(encoded[0] + music.length(), out.length());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        // The temporary video is deleted once muxed.
        assertEquals(0, encodeDir.list().length);
    }

    @Test
    public void cancelStopsTheExportAndDropsTheFile() throws Exception {
        File dir = SlideFolder.make(new File(tmp.getRoot(), "a_mv/9"), 10, true);
        File out = new File(tmp.getRoot(), "out.mp4");
        SlidePlayerEngine engine = prepare(dir);
        // Cancelling with no export running must do no harm: the export below still starts.
        engine.cancelExport();
        // A null listener must be accepted; only the export callbacks are watched here.
        engine.setListener(null);
        engine.setExportListener(new SlidePlayerEngine.ExportListener() {
            public void onExportStart(SlidePlayerEngine e) { events.add("start"); }
            public void onExportProgress(SlidePlayerEngine e, float p) { progress.add(p); }
            public void onExportFinish(SlidePlayerEngine e, String path) { events.add("finish"); }
            public void onExportError(SlidePlayerEngine e, int errorCode) { events.add("error"); }
            public void onExportCancel(SlidePlayerEngine e) { events.add("cancel"); }
            public void onExportPause(SlidePlayerEngine e) { }
            public void onExportResume(SlidePlayerEngine e) { }
            public void onFrameRender(SlidePlayerEngine e, FrameTime time) {
                // Cancel from inside the frame callback, on the fourth frame.
                if (time.index == 3) {
                    e.cancelExport();
                }
            }
            public void onResLayerChanged(SlidePlayerEngine e, int resLayerId, String rect) { }
        });
        engine.startExport(out.getPath());
        waitFor(() -> events.contains("cancel"));
        assertEquals("[start, cancel]", events.toString());
        // At most one progress report per frame up to index 3.
        assertTrue(progress.size() <= 4);
        // A cancelled export leaves no output file.
        assertTrue(!out.exists());
    }
}
