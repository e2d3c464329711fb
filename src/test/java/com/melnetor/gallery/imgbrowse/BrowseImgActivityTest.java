package com.melnetor.gallery.imgbrowse;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.melnetor.gallery.GalleryHost;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BrowseImgActivity started on the all-photos bucket: swipe, delete, use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseImgActivityTest {

    /**
     * Both kinds go into one list in posting order, so the test can check that the delete came
     * before the use.
     */
    public static class Events {
        final List<Object> posted = new ArrayList<Object>();

        @Subscribe
        public void on(PhotoEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(DeleteImageEvent event) {
            posted.add(event);
        }
    }

    @Test
    public void swipeDeleteAndUse() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        // DATE_ADDED is in seconds.
        long now = System.currentTimeMillis() / 1000;
        GalleryHost.addPhoto(resolver, "Camera", "c.jpg", now);
        String second = GalleryHost.addPhoto(resolver, "Camera", "b.jpg", now - 60);
        String third = GalleryHost.addPhoto(resolver, "Camera", "a.jpg", now - 120);
        Events events = new Events();
        EventBus.getDefault().register(events);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseImgActivity.class)
                .putExtra(BrowseImgActivity.KEY_IMG_LIST, -4097).putExtra("index", 0).putExtra("isPhotoEvent", true);
        BrowseImgActivity activity = Robolectric.buildActivity(BrowseImgActivity.class, intent).setup().visible().get();
        TouchViewPager pager = activity.findViewById(R.id.pager_img);
        GalleryHost.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());

        // Page 1 is b.jpg; the label is 1-based, hence "2/3".
        pager.setCurrentItem(1, false);
        assertEquals("2/3", ((android.widget.TextView) activity.findViewById(R.id.tv_image_position)).getText().toString());
        // Lets the page change settle before the delete is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ibtn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delete removes both the file and its row. The pager drops to 2 pages, and index 1
        // now shows a.jpg.
        assertFalse(new File(second).exists());
        assertEquals(0, GalleryHost.rowCount(resolver, second));
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(events.posted.get(0) instanceof DeleteImageEvent);

        activity.findViewById(R.id.ibtn_editor).performClick();
        // The use button posts the photo now on screen, a.jpg, and then finishes.
        assertEquals(third, ((PhotoEvent) events.posted.get(1)).getPhotoInfo()._data);
        assertTrue(activity.isFinishing());
    }
}
