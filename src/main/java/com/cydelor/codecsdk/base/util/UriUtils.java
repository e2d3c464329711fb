package com.cydelor.codecsdk.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a media Uri into a file path where one exists.
 */
public final class UriUtils {

    /**
     * file: and plain paths give their path; content: gives the media store's _data column;
     * anything else gives the Uri's text.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 0 is the _data column. A row without it gives null, and any query
                    // error also gives null.
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }
        // Other schemes, such as http, return the Uri's full text rather than a path.
        return uri.toString();
    }

    public static String toPath(Context context, Uri uri) {
        // Identical to getPath.
        return getPath(context, uri);
    }
}
