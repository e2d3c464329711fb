package com.cydelor.bzmedia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an asset path into a file path the media code can open: an absolute path comes back
 * unchanged; an asset is copied once to files/bz_assets/ and that copy's path is returned.
 */
public class BZAssetsFileManager {

    public static String getFinalPath(Context context, String path) {
        // Null, empty and absolute paths come back as given; only relative names are read from
        // assets.
        if (TextUtils.isEmpty(path) || path.startsWith(File.separator)) {
            return path;
        }
        File target = new File(context.getFilesDir(), "bz_assets/" + path);
        // Any non-empty copy is reused, so a changed asset is not copied again while an old copy
        // exists.
        if (target.isFile() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            BZLogUtil.e("BZAssetsFileManager", "copy asset failed: " + path);
            // The partial file is removed so the size check above cannot reuse it; the caller gets
            // the asset name back.
            target.delete();
            return path;
        }
        return target.getAbsolutePath();
    }
}
