package com.melnetor.gallery;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.util.ClickUtil;
import com.melnetor.gallery.version2.LayoutAdapterEx;

import instagramstory.maker.unfold.host.MediaStoreProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's host in tests: the media provider stand-in, granted permissions, fresh shared
 * singletons, and photos written to disk and inserted as media rows.
 */
public final class GalleryHost {
    /**
     * Seconds, not milliseconds, like the DATE_ADDED values the tests write: 24 * 60 * 60 = 86400.
     */
    public static final long DAY = 24 * 60 * 60;

    /**
     * Call first in every test. The statics outlive one test's application, so they are cleared
     * here and nothing carries over into the next test.
     */
    public static ContentResolver start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers the provider under the "media" authority, so MediaStore URIs resolve to it in
        // this process.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        GalleryUtil.mGalleryUtil = null;
        GalleryDataServer.sInstance = null;
        // With the field null, the next EventBus.getDefault() builds a new bus, so subscribers
        // registered by earlier tests get no events.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ClickUtil.class, "lastClickTime", 0L);
        return app.getContentResolver();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Closes the stream, so the caller must not use it afterwards.
     */
    public static void writeJpeg(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Writes a 64x48 JPEG in folder/name and inserts its media row; returns the path. */
    public static String addPhoto(ContentResolver resolver, String folder, String name, long dateAdded) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // The red channel comes from the low byte of the name's hash (0..255), so differently
        // named photos usually differ in colour.
        writeJpeg(new FileOutputStream(file), Color.rgb(name.hashCode() & 0xff, 90, 160));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Only path, date and MIME type are set; the grid's order and day groups rest on
        // DATE_ADDED.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /**
     * Number of media rows whose DATA is the path; 0 means the row is gone.
     */
    public static int rowCount(ContentResolver resolver, String path) {
        try (android.database.Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    public static String pathOf(ContentResolver resolver, android.net.Uri uri) {
        try (android.database.Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Null when the URI has no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Lets the main looper and the loader threads run until the condition holds (5 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. The sleep gives the loader threads real time,
        // and idleFor moves the paused main looper's clock on.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Always idles one more second, even when the condition already held, so idleUntil(() ->
        // true) just drains posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The photo grid under root once it shows the given number of items. */
    public static RecyclerView grid(View root, int items) throws InterruptedException {
        RecyclerView[] grid = new RecyclerView[1];
        return list(root, LayoutAdapterEx.class, items);
    }

    /** The list under root whose adapter is of this class, once it shows the given number of items. */
    public static RecyclerView list(View root, Class<?> adapter, int items) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        // A bound holder at position 0 is required, not just the count, so the grid has been laid
        // out before anyone clicks it.
        idleUntil(() -> (list[0] = find(root, adapter)) != null && list[0].getAdapter().getItemCount() == items
                && list[0].findViewHolderForAdapterPosition(0) != null);
        return list[0];
    }

    /**
     * Depth-first in child order; returns the first match, or null.
     */
    private static RecyclerView find(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
