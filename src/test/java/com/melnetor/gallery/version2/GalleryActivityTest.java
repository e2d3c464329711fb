package com.melnetor.gallery.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryHost;
import com.cydelor.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GalleryActivity as a PICK / GET_CONTENT target: pick, camera tile, full-screen browse, delete selection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /**
     * setup().visible() lays the views out, so the grid can bind holders.
     */
    private static GalleryActivity pick(String action) {
        Intent intent = new Intent(action).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
    }

    /**
     * The EXTERNAL_CONTENT_URI/<_id> form that the activity returns as its result.
     */
    private static Uri mediaUri(ContentResolver resolver, String path) {
        try (android.database.Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{path}, null)) {
            c.moveToFirst();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        }
    }

    @Test
    public void pickReturnsThePickedUri() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        long now = System.currentTimeMillis() / 1000;
        String newest = GalleryHost.addPhoto(resolver, "Camera", "b.jpg", now);
        // A day apart, so b.jpg is item 0. With GET_CONTENT this grid holds just the two photos.
        GalleryHost.addPhoto(resolver, "Camera", "a.jpg", now - GalleryHost.DAY);
        GalleryActivity activity = pick(Intent.ACTION_GET_CONTENT);
        RecyclerView grid = GalleryHost.grid(activity.mGalleryLayout, 2);

        // Tapping item 0 picks b.jpg, the newest.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        GalleryHost.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mediaUri(resolver, newest), shadowOf(activity).getResultIntent().getData());
        System.out.println("Pick returned " + shadowOf(activity).getResultIntent().getData() + " for " + new File(newest).length() + " bytes");
    }

    @Test
    public void cameraShotComesBackAsThePick() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        long now = System.currentTimeMillis() / 1000;
        // now - i keeps the four photos seconds apart, so they fall on the same day as now.
        for (int i = 0; i < 4; i++) {
            GalleryHost.addPhoto(resolver, "Camera", "today" + i + ".jpg", now - i);
        }
        GalleryHost.addPhoto(resolver, "Camera", "before.jpg", now - 3 * GalleryHost.DAY);
        GalleryActivity activity = pick(Intent.ACTION_PICK);
        // Four photos of today, then the camera tile at the next day.
        RecyclerView grid = GalleryHost.grid(activity.mGalleryLayout, 6);
        // View type 8 at position 4 is the camera tile, matching "t8" in GalleryRulesTest.
        assertEquals(8, grid.getAdapter().getItemViewType(4));

        // Position 4 must be bound before it can be clicked, so scroll to it and wait.
        grid.scrollToPosition(4);
        GalleryHost.idleUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        GalleryHost.idleUntil(() -> true);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(258, capture.requestCode);

        // The host plays the camera: it writes the shot to EXTRA_OUTPUT and returns no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        GalleryHost.writeJpeg(resolver.openOutputStream(output), 0xFF884422);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        GalleryHost.idleUntil(activity::isFinishing);

        // The pick is that same output URI, and its row points at the non-empty file written
        // above.
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
        File shot = new File(GalleryHost.pathOf(resolver, output));
        assertTrue(shot.length() > 0);
        System.out.println("Camera pick returned " + output + " -> " + shot.getName() + ", " + shot.length() + " bytes");
    }

    @Test
    public void cancelledCameraLeavesTheGridAsItWas() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 4; i++) {
            GalleryHost.addPhoto(resolver, "Camera", "today" + i + ".jpg", now - i);
        }
        GalleryHost.addPhoto(resolver, "Camera", "before.jpg", now - 3 * GalleryHost.DAY);
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible();
        GalleryActivity activity = controller.get();
        RecyclerView grid = GalleryHost.grid(activity.mGalleryLayout, 6);
        grid.scrollToPosition(4);
        GalleryHost.idleUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        GalleryHost.idleUntil(() -> true);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();

        // The camera opens its output, then the user backs out of it.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Read the path now: once the cancel is handled the row is gone and pathOf would return
        // null.
        String blank = GalleryHost.pathOf(resolver, output);
        // Opening and closing leaves an empty file behind the row, the state the cancel has to
        // clean up.
        resolver.openOutputStream(output).close();
        // The activity is paused while the camera is up, and the result arrives before it resumes.
        controller.pause();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        GalleryHost.idleUntil(() -> true);

        // The blank row and file are removed. The grid keeps its 6 items with the camera tile
        // still at 4, and the activity stays open.
        assertEquals(0, GalleryHost.rowCount(resolver, blank));
        assertFalse(new File(blank).exists());
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(8, grid.getAdapter().getItemViewType(4));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressSelectionIsDeletedByItsButton() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        long now = System.currentTimeMillis() / 1000;
        String c = GalleryHost.addPhoto(resolver, "Camera", "c.jpg", now);
        String b = GalleryHost.addPhoto(resolver, "Camera", "b.jpg", now - 60);
        String a = GalleryHost.addPhoto(resolver, "Camera", "a.jpg", now - 120);
        GalleryActivity activity = pick(Intent.ACTION_PICK);
        RecyclerView grid = GalleryHost.grid(activity.mGalleryLayout, 3);
        View delete = activity.findViewById(R.id.btn_gallery_delete);
        assertEquals(View.GONE, delete.getVisibility());

        // Back leaves the mode and hides the button; the gallery stays.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        GalleryHost.idleUntil(() -> delete.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        GalleryHost.idleUntil(() -> true);
        assertEquals(View.GONE, delete.getVisibility());
        assertFalse(activity.isFinishing());

        // A long press ticks c, a tap ticks b; cancel in the dialog keeps them.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        GalleryHost.idleUntil(() -> delete.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, delete.getVisibility());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        delete.performClick();
        // Cancel keeps the selection, so the next delete click removes c and b without ticking
        // them again.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_cancel).performClick();
        GalleryHost.idleUntil(() -> true);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(1, GalleryHost.rowCount(resolver, b));

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        GalleryHost.idleUntil(() -> true);
        // Only a.jpg is left. Leaving delete mode hides the button again.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(a, activity.mGalleryLayout.getBucketInfo().innerItem.get(0)._data);
        assertEquals(View.GONE, delete.getVisibility());
        for (String gone : new String[]{c, b}) {
            assertEquals(0, GalleryHost.rowCount(resolver, gone));
            assertFalse(new File(gone).exists());
        }
        assertEquals(1, GalleryHost.rowCount(resolver, a));
        assertTrue(new File(a).exists());
    }

    @Test
    public void browseSwipesDeletesAndUsesAPhoto() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        long now = System.currentTimeMillis() / 1000;
        GalleryHost.addPhoto(resolver, "Camera", "c.jpg", now);
        String second = GalleryHost.addPhoto(resolver, "Camera", "b.jpg", now - 60);
        String third = GalleryHost.addPhoto(resolver, "Camera", "a.jpg", now - 120);
        GalleryActivity activity = pick(Intent.ACTION_PICK);
        RecyclerView grid = GalleryHost.grid(activity.mGalleryLayout, 3);

        // The browse icon on a tile opens the full-screen pager instead of picking.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_browse).performClick();
        GalleryHost.idleUntil(() -> activity.mBrowseTouchViewPager.getAdapter() != null);
        TextView position = activity.findViewById(R.id.top_title);
        assertEquals("1/3", position.getText().toString());

        activity.mBrowseTouchViewPager.setCurrentItem(1, false);
        GalleryHost.idleUntil(() -> true);
        assertEquals("2/3", position.getText().toString());

        activity.findViewById(R.id.ibtn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        GalleryHost.idleUntil(() -> true);
        assertFalse(new File(second).exists());
        assertEquals(0, GalleryHost.rowCount(resolver, second));
        // b.jpg is gone, so the current page now shows a.jpg and "use" returns its URI.
        assertEquals(2, activity.mImgList.size());

        activity.findViewById(R.id.ibtn_editor).performClick();
        GalleryHost.idleUntil(activity::isFinishing);
        assertEquals(mediaUri(resolver, third), shadowOf(activity).getResultIntent().getData());
    }
}
