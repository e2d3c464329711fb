/*
 * Builds, without creating anything on disk, a path in the internal files directory named temp_
 * plus the current millisecond time plus postfix, e.g. .../files/temp_<millis>.mp4; two calls in
 * one millisecond with the same postfix get the same path.
 */
package com.cydelor.storyart.common.media;

import android.content.Context;

import java.io.File;

public class TempFileUtils {

    public static String getTempFilePath(Context context, String postfix) {
        final String storyPath =
                context.getApplicationContext().getFilesDir().getAbsolutePath();
        final String path = storyPath + File.separator + "temp_" + System.currentTimeMillis() + postfix;
        return path;
    }
}
