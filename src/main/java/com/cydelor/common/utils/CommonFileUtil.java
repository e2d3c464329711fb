package com.cydelor.common.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers shared by the app and the media libraries.
 */
public class CommonFileUtil {

    public static boolean deleteFile(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        // Returns false for a directory.
        return exists(path) && new File(path).isFile();
    }

    /**
     * An absolute path (starting with "/") as opposed to one relative to a folder.
     */
    public static boolean isFullPath(String path) {
        return path != null && path.startsWith("/");
    }

    public static boolean copyFile(String src, String dst) {
        File dstFile = new File(dst);
        // Creates missing parent folders first. If that fails, the open below fails and the copy
        // returns false.
        if (dstFile.getParentFile() != null) {
            dstFile.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error("CommonFileUtil", "copy failed: " + e);
            return false;
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return UriUtils.getPath(context, uri);
    }
}
