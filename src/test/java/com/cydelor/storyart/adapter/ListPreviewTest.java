/*
 * Drives the two horizontal preview rows the Home screen uses, an MV row and a templates row, each
 * inside a bare Robolectric activity with one item whose resource folder is created on disk first.
 * The MV test runs a full cycle: tap to play, tap to stop, then pause the adapter and check that
 * the player is detached and its controller released. The templates test only toggles the adapter
 * between resume and pause and checks that the item loads and unloads its preview.
 */
package com.cydelor.storyart.adapter;

import static com.cydelor.mvengine.SlidePlayerViewTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mvengine.SlidePlayerView;
import com.cydelor.slideplayersdk.SlideFolder;
import com.cydelor.slideplayersdk.playback.BasePlayback;
import com.cydelor.storyart.app.mv.SPPreviewView;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.m.StoryConstants;

import instagramstory.maker.unfold.R;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Home MV row as HomeFragment builds it: a tap on a downloaded item previews it, a second tap stops it, pausing the row destroys it.
 * The templates row previews while the screen is resumed and drops the preview when it pauses.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPreviewTest {
    @Test
    public void mvRowPreviewPlaysStopsAndIsDestroyed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CateBean bean = new CateBean();
        bean.setId(7);
        bean.setIconUrl("");
        bean.setDescription("mv");
        // Creating the MV folder for id 7 with an empty config.json is enough to let the tap start
        // a preview rather than anything else.
        File dir = SlideFolder.make(new File(StoryConstants.getMvTemplatePath(activity, 7)), 20, true);
        new File(dir, "config.json").createNewFile();

        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        MvTemplateAdapter adapter = new MvTemplateAdapter(rv, activity);
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        adapter.setResources(Collections.singletonList(bean));
        // The adapter is resumed before layout, so the item is bound while the row is already in
        // its resumed state.
        adapter.onResume();
        // Measuring and laying out by hand makes the RecyclerView create and bind its single
        // child, which getChildAt(0) then reads.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);

        SPPreviewView item = (SPPreviewView) rv.getChildAt(0);
        SystemClock.sleep(60_000); // ClickUtil keeps the last click of earlier tests (GuideActivity)
        item.findViewById(R.id.item_context_rl).performClick();
        SlidePlayerView player = (SlidePlayerView) item.getChildAt(0);
        // Robolectric never creates a real surface, so the test builds a SurfaceTexture and calls
        // the availability callback itself to let playback start.
        SurfaceTexture surface = new SurfaceTexture(0);
        player.setSurfaceTexture(surface);
        player.onSurfaceTextureAvailable(surface, 360, 640);
        waitFor(() -> item.isPrepared() && item.isPlaying());
        // The controller is read now because pausing the adapter detaches the player, and the
        // release is then checked on this reference.
        BasePlayback controller = player.getController();

        // Letting it play for a second means the second tap hits a running preview.
        SystemClock.sleep(1000);
        item.findViewById(R.id.item_context_rl).performClick();
        waitFor(() -> !item.isPlaying());
        Thread.sleep(900); // longer than the 800 ms loop: a stop, not a loop restart
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item.isPlaying());

        adapter.onPause();
        assertFalse(item.isLoaded());
        assertNull(player.getParent());
        // Polled, because the playback info is cleared some time after the pause and not during
        // the onPause call.
        waitFor(() -> controller.getPlaybackInfo() == null);
    }

    @Test
    public void templateRowPreviewsOnResumeAndIsDestroyedOnPause() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CateBean bean = new CateBean();
        bean.setId(8);
        bean.setIconUrl("");
        // An empty template.json in the sub-folder for id 8 gives the templates row one item it
        // can preview.
        File dir = SlideFolder.make(new File(ResourceUtils.getTemplateSubDir("8")), 20, false);
        new File(dir, "template.json").createNewFile();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        TemplateAdapter adapter = new TemplateAdapter(rv, activity, picked -> { });
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        adapter.setResources(Collections.singletonList(bean), -1);
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        SPPreviewView item = (SPPreviewView) rv.getChildAt(0);

        adapter.onResume();
        // idleFor advances the main looper's clock by 200 ms, so the load that the resume posted
        // gets to run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(item.isLoaded());
        adapter.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(item.isLoaded());
    }
}
