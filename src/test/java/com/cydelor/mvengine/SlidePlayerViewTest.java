package com.cydelor.mvengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.SlideFolder;
import com.cydelor.slideplayersdk.bean.FrameTime;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidePlayerViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        File dir = SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/7"), 20, true);

        SlidePlayerView view = new SlidePlayerView(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        List<FrameTime> frames = new CopyOnWriteArrayList<>();
        boolean[] prepared = new boolean[1];
        view.setOnPreparedListener(new SlidePlayerView.PreparedListener() {
            @Override
            public void onPrepared() {
                prepared[0] = true;
            }

            @Override
            public void onFrame(FrameTime state) {
                FrameTime copy = new FrameTime();
                copy.timeMs = state.timeMs;
                copy.progress = state.progress;
                frames.add(copy);
            }
        });
        view.setDataSource(dir.getPath() + "/");
        assertEquals(800, view.getSlideInfo().getLifetime());
        assertEquals(1, view.getSlideTextInfos().size());

        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.onSurfaceTextureAvailable(surface, 360, 640);

        waitFor(() -> prepared[0] && view.isPlaying() && frames.size() > 2);
        // Looping: time runs to the end, then starts again.
        waitFor(() -> {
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
        view.pause();
        waitFor(() -> !view.isPlaying());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int pausedAt = frames.size();
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pausedAt, frames.size());

        view.resume();
        waitFor(() -> view.isPlaying() && frames.size() > pausedAt);

        view.stop();
        waitFor(() -> !view.isPlaying());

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
    public void secondDataSourceReadsItsOwnResources() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInit.init(activity.getApplication());
        SlidePlayerView view = new SlidePlayerView(activity);
        view.setDataSource(SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/7"), 20, true).getPath());
        assertEquals(1, view.getSlideTextInfos().size());
        assertEquals(3, view.getAudioLayer().getIndex());
        // The second folder has only its slide layer: no text, no audio.
        view.setDataSource(SlideFolder.make(new File(tmp.getRoot(), "template/a_mv/8"), 20, false).getPath());
        assertEquals(0, view.getSlideTextInfos().size());
        assertEquals(1, view.getLayerInfos().size());
        assertNull(view.getAudioLayer());
    }
}
