package com.cydelor.storyart.dynamic;

import android.content.Context;

import com.cydelor.storyart.common.media.FileUtils;

/**
 * Reads the files of an unpacked template folder.
 */
public class TemplateRegistry {

    /** The whole text of the file at path, or null when it can't be read. */
    public static String readFile(Context context, String path) {
        // The path is passed to FileUtils as given; nothing is prepended here.
        return FileUtils.readFile(context, path);
    }
}
