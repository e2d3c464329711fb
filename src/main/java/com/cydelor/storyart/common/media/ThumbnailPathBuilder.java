package com.cydelor.storyart.common.media;

import android.text.TextUtils;

/**
 * Where a list thumbnail is read from. With inRoot false the catalogue or local path is used as
 * it is; with inRoot true a relative path is placed under the given root.
 */
public class ThumbnailPathBuilder {
    public static String buildPath(boolean inRoot, String path, String root) {
        // URLs and absolute paths are never prefixed, and an empty root leaves the path unchanged.
        if (!inRoot || TextUtils.isEmpty(path) || TextUtils.isEmpty(root) || path.contains("://") || path.startsWith("/")) {
            return path;
        }
        // Exactly one slash is placed between root and path: "a.png" under "thumbs" or "thumbs/"
        // gives "thumbs/a.png".
        return root.endsWith("/") ? root + path : root + "/" + path;
    }

    public static String buildThumbnailPath(boolean inRoot, String path, String root) {
        return buildPath(inRoot, path, root);
    }

    public static String getPath(boolean inRoot, String path, String root) {
        return buildPath(inRoot, path, root);
    }
}
