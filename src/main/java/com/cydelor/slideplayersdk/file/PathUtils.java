package com.cydelor.slideplayersdk.file;

/**
 * Stable file names derived from paths.
 */
public class PathUtils {
    public static String toFileName(String path) {
        // Example: "abc" gives "17862_3". A null path throws NullPointerException.
        return Integer.toHexString(path.hashCode()) + "_" + Integer.toHexString(path.length());
    }
}
