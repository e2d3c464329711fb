package com.cydelor.storyart.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryHost;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.cydelor.storyart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a photo or background for the editors (GalleryForBgActivity on the gallery). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryForBgActivityTest {

    @Test
    public void photoPickedInAFolderOpensTheEditorWithItsPath() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        // Photo dates are in seconds.
        long now = System.currentTimeMillis() / 1000;
        GalleryHost.addPhoto(resolver, "Camera", "old.jpg", now - 2 * GalleryHost.DAY);
        GalleryHost.addPhoto(resolver, "Camera", "new.jpg", now);
        String saved = GalleryHost.addPhoto(resolver, "Download", "saved.jpg", now - GalleryHost.DAY);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryForBgActivity.class)
                .putExtra("is_add_logo_widget", true);
        Activity activity = Robolectric.buildActivity(GalleryForBgActivity.class, start).setup().visible().get();
        View root = activity.getWindow().getDecorView();

        // All photos: the camera tile, then the photos newest first.
        RecyclerView grid = GalleryHost.grid(root, 4);
        // Three photos plus the camera tile make 4 items, with the tile first.
        assertEquals(0x11, grid.getAdapter().getItemViewType(0));

        // The folder list (all photos 3, Camera 2, Download 1); Download shows the camera tile and its photo.
        activity.findViewById(R.id.ll_titlelayout).performClick();
        // Position 2 is Download, after All photos and Camera.
        RecyclerView folders = GalleryHost.list(root, PhotoFolderAdapter.class, 3);
        TextView name = folders.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_folder_name);
        TextView count = folders.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_folder_count);
        assertEquals("Download 1", name.getText() + " " + count.getText());
        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Download holds one photo, so the grid has the camera tile and that photo.
        grid = GalleryHost.grid(root, 2);

        // Position 1 is the photo, just past the camera tile.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking finishes the activity; wait until it does before reading the started intent.
        GalleryHost.idleUntil(activity::isFinishing);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewStoryEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(saved, editor.getStringExtra("file_path"));
        // With is_add_logo_widget the return type is 6; the camera test, started with
        // key_from_ani_dt, expects 5.
        assertEquals(6, editor.getIntExtra("extra_editpage_rettype", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraShotGoesToTheAnimatedTextList() throws Exception {
        ContentResolver resolver = GalleryHost.start();
        GalleryHost.addPhoto(resolver, "Camera", "a.jpg", System.currentTimeMillis() / 1000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryForBgActivity.class)
                .putExtra("key_from_ani_dt", true);
        Activity activity = Robolectric.buildActivity(GalleryForBgActivity.class, start).setup().visible().get();
        RecyclerView grid = GalleryHost.grid(activity.getWindow().getDecorView(), 2);

        // The camera tile sits at position 0 of the grid.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result comes back under this request code.
        assertEquals(0x233, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("instagramstory.maker.unfold", output.getAuthority());

        // The host plays the camera: the shot is written to the output file, then the result comes.
        String shot = GallerySingleActivity.pickedImageFile.getAbsolutePath();
        // The shot must exist in the output file before the result is delivered.
        GalleryHost.writeJpeg(new FileOutputStream(shot), 0xFF336699);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // A successful capture goes straight to the animated text list with the shot's path.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextAniListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shot, next.getStringExtra("file_path"));
        assertEquals(5, next.getIntExtra("extra_editpage_rettype", 0));
    }
}
