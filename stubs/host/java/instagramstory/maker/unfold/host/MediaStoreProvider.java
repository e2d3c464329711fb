/*
 * Stand-in for the device's media provider (MediaStore, authority "media"), which Robolectric
 * lacks. Register it with Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").
 * It keeps image and video rows in an in-memory SQLite database, starts empty and holds only what
 * is inserted; queries, deletes and updates run as SQL on the given projection, selection,
 * arguments and order. Like the real provider it fills the bucket and display names from _data
 * when an insert leaves them out, and openFile opens a row's _data file.
 */
package instagramstory.maker.unfold.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1, IMAGE = 2, VIDEOS = 3, VIDEO = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE);
        MATCHER.addURI("media", "external/video/media", VIDEOS);
        MATCHER.addURI("media", "external/video/media/#", VIDEO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, _display_name TEXT, mime_type TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
                + " latitude REAL, longitude REAL, _size INTEGER, duration INTEGER, resolution TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == IMAGES || match == IMAGE) {
            return "images";
        }
        if (match == VIDEOS || match == VIDEO) {
            return "video";
        }
        throw new IllegalArgumentException("Unknown media Uri " + uri);
    }

    private static boolean isItem(Uri uri) {
        int match = MATCHER.match(uri);
        return match == IMAGE || match == VIDEO;
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(args, new String[]{uri.getLastPathSegment()}) : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            File parent = file.getParentFile();
            if (!row.containsKey("bucket_id") && parent != null) {
                row.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
            }
            if (!row.containsKey("bucket_display_name") && parent != null) {
                row.put("bucket_display_name", parent.getName());
            }
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
        }
        long id = db.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes only the row and leaves its _data file on disk; the device's MediaStore also
        // deletes the file.
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for a collection Uri, unlike the device's MediaStore, which answers a
        // directory type such as vnd.android.cursor.dir/image.
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return isItem(uri) && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (isItem(uri)) {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w") && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
