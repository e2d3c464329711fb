package com.cydelor.codecsdk.base.util;

import java.io.File;

public final class FileUtil {

    public static boolean parentDirExists(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, so it counts as existing.
        return parent == null || parent.exists();
    }

    public static boolean createParentDir(String path) {
        File parent = new File(path).getParentFile();
        // mkdirs also returns false when the directory already exists.
        return parent != null && parent.mkdirs();
    }
}
