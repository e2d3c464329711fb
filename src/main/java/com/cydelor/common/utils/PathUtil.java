package com.cydelor.common.utils;

import java.io.File;

/** Checks a local path before it is read. */
public class PathUtil {
    /** True when the path names a readable file. */
    public static boolean check(String path) {
        // canRead is false for a missing path, so no separate exists check is needed.
        return path != null && new File(path).canRead();
    }
}
