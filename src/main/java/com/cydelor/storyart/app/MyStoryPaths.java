/*
 * Holds the app-private my_story directory path with a trailing separator; getStoryDirectory
 * returns null until initDirectory runs.
 */
package com.cydelor.storyart.app;

import android.content.Context;

import java.io.File;

public class MyStoryPaths {
    private static String storyDirectory;

    public static void initDirectory(Context context) {
        storyDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "my_story" + File.separator;
    }

    public static String getStoryDirectory() {
        return storyDirectory;
    }

}
