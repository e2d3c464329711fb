package com.melnetor.gallery.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.melnetor.gallery.GalleryUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Intents and media-store deletes the gallery screens share. */
public class Utils {

    public enum TYPE {
        CAMERA
    }

    /**
     * CAMERA: an image-capture intent whose output is a new media row for a JPEG in the app's
     * external Pictures folder, so the shot lands in the gallery.
     */
    public static Intent getIntent(Context context, TYPE type) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable; internal files
        // are used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // Name from local time to the second, with US digits whatever the locale.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, new File(dir, name).getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, hence the division.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri output = null;
        try {
            output = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the insert failed, the camera writes straight to the file instead.
        if (output == null) {
            output = Uri.fromFile(new File(dir, name));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /** Removes each path's image row and file. */
    public static void deleteImage(Context context, String[] paths) {
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                GalleryUtil.DeleteImage(path, context.getContentResolver());
            }
        }
    }

    /** Removes each path's video row and file. */
    public static void deleteVideo(Context context, String[] paths) {
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // Every row with this exact path is removed, then the file itself.
            Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    resolver.delete(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getString(0)), null, null);
                }
                c.close();
            }
            // The file is deleted even when no row matched.
            new File(path).delete();
        }
    }

    public static boolean isRtlLayout() {
        // Decided from the default locale, not from a view's own direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
