/*
 * Runs SlidePlayerView on generated slide folders: playback with looping, pause, resume, stop and
 * detach; a text layer kept visible; upright copies of rotated photos; and a second data source
 * replacing the first. Player tests build an Activity, call SdkInit.init with its Application,
 * make a folder with SlideFolder.make and load it with setDataSource; playback starts once the
 * view gets a SurfaceTexture and onSurfaceTextureAvailable. Listener results go into
 * CopyOnWriteArrayList instances and are checked through waitFor.
 */
package com.cydelor.mvengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.SlideFolder;
import com.cydelor.slideplayersdk.bean.FrameTime;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidePlayerViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls the condition every 10 ms for up to 8 s, running pending main-looper tasks each round
     * so posted callbacks can arrive. The condition is evaluated once more at the end and
     * asserted, so a timeout fails the test instead of returning quietly.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playsPausesResumesLoopsStopsAndTearsDown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInit.init(activity.getApplication());
        // With true the folder gets text and audio layers, which the folder made with false in
        // secondDataSourceReadsItsOwnResources lacks.
        File dir = SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/7"), 20, true);

        SlidePlayerView view = new SlidePlayerView(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        // Frames are added while waitFor reads the list, hence a copy-on-write list.
        List<FrameTime> frames = new CopyOnWriteArrayList<>();
        // A one-element array so the anonymous listener can set it.
        boolean[] prepared = new boolean[1];
        view.setOnPreparedListener(new SlidePlayerView.PreparedListener() {
            @Override
            public void onPrepared() {
                prepared[0] = true;
            }

            @Override
            public void onFrame(FrameTime state) {
                // Only timeMs and progress are copied into a new FrameTime, so the record does not
                // depend on the passed object staying unchanged.
                FrameTime copy = new FrameTime();
                copy.timeMs = state.timeMs;
                copy.progress = state.progress;
                frames.add(copy);
            }
        });
        // The folder path is given with a trailing slash here.
        view.setDataSource(dir.getPath() + "/");
        // Lifetime 800 for this folder; the pause window below lies inside it.
        assertEquals(800, view.getSlideInfo().getLifetime());
        assertEquals(1, view.getSlideTextInfos().size());

        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        // A 360×640 surface becomes available, which starts rendering.
        view.onSurfaceTextureAvailable(surface, 360, 640);

        waitFor(() -> prepared[0] && view.isPlaying() && frames.size() > 2);
        // Looping: time runs to the end, then starts again.
        waitFor(() -> {
            // A loop is seen when any frame's time is lower than the one before it, e.g. 760 then
            // 40.
            for (int i = 1; i < frames.size(); i++) {
                if (frames.get(i).timeMs < frames.get(i - 1).timeMs) {
                    return true;
                }
            }
            return false;
        });

        // Pause well inside the second round, away from the loop's stop and restart.
        waitFor(() -> view.isPlaying() && frames.get(frames.size() - 1).timeMs > 200
                && frames.get(frames.size() - 1).timeMs < 500);
        // The wait above puts the last frame between 200 and 500 ms of the 800 ms lifetime before
        // pausing.
        view.pause();
        waitFor(() -> !view.isPlaying());
        // Sleep, then idle, so frames already posted before the pause are counted first; the
        // second sleep and idle must add none.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int pausedAt = frames.size();
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pausedAt, frames.size());

        view.resume();
        // Resume must bring back playing and at least one new frame.
        waitFor(() -> view.isPlaying() && frames.size() > pausedAt);

        view.stop();
        waitFor(() -> !view.isPlaying());

        // Removing the view from its parent tears the player down; the same flush, count and
        // recount shows no frames arrive after it.
        root.removeView(view);
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        int afterDestroy = frames.size();
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(afterDestroy, frames.size());
        assertFalse(view.isPlaying());
    }

    @Test
    public void aTextWithoutAnEndTimeShowsForItsDuration() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInit.init(activity.getApplication());
        File dir = SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/7"), 20, true);
        // This text has an 800 ms duration and no end time.
        Files.write(new File(dir, "text1.json").toPath(), "{\"text\":\"Hello\",\"fontSize\":40,\"duration\":800}".getBytes());
        List<Boolean> shown = new CopyOnWriteArrayList<>();
        // The subclass records every setLayerVisible call for the first text layer's id before
        // passing it on.
        SlidePlayerView view = new SlidePlayerView(activity) {
            @Override
            public void setLayerVisible(int id, boolean visible) {
                if (id == getSlideTextInfos().get(0).getLayerId()) {
                    shown.add(visible);
                }
                super.setLayerVisible(id, visible);
            }
        };
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        view.setDataSource(dir.getPath() + "/");
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.onSurfaceTextureAvailable(surface, 360, 640);
        // More than five visibility calls give the text several chances to be hidden.
        waitFor(() -> shown.size() > 5);
        view.stop();
        // None of the recorded calls hid the text.
        assertFalse(shown.contains(false));
    }

    @Test
    public void rotatedPhotosOfTheSameNameKeepTheirOwnUprightCopies() throws Exception {
        List<String> upright = new ArrayList<>();
        // Two folders, each with a photo.jpg, so the two sources share a file name.
        for (String folder : new String[]{"a", "b"}) {
            File photo = new File(tmp.newFolder(folder), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A 40×20 JPEG; only its EXIF orientation matters here.
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(photo.getPath());
            // The EXIF orientation marks a 90° rotation, so an upright copy is needed.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
            upright.add(SlidePlayerView.rotateImageToUpright(RuntimeEnvironment.getApplication(), photo.getPath()));
            // The result is a new path, not the source file.
            assertNotEquals(photo.getPath(), upright.get(upright.size() - 1));
        }
        // The two copies differ even though their sources share a name.
        assertNotEquals(upright.get(0), upright.get(1));
    }

    @Test
    public void secondDataSourceReadsItsOwnResources() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInit.init(activity.getApplication());
        SlidePlayerView view = new SlidePlayerView(activity);
        // No trailing slash on this path.
        view.setDataSource(SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/7"), 20, true).getPath());
        assertEquals(1, view.getSlideTextInfos().size());
        // The audio layer sits at index 3 in this folder.
        assertEquals(3, view.getAudioLayer().getIndex());
        // The second folder has only its slide layer: no text, no audio.
        view.setDataSource(SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/8"), 20, false).getPath());
        assertEquals(0, view.getSlideTextInfos().size());
        // Only the one slide layer remains after the second load.
        assertEquals(1, view.getLayerInfos().size());
        assertNull(view.getAudioLayer());
    }
}
