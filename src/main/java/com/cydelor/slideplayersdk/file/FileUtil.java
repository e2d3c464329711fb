/*
 * Copies bundled assets into app storage so that code needing a real file path can read them.
 * getAssetFilePath treats any path not starting with "/" as an asset name, copies that asset once
 * into a per-app folder through copyAsset, and returns the copy's path. Absolute paths pass
 * through unchanged, and createFile and isRelativePath also stand on their own as helpers.
 */
package com.cydelor.slideplayersdk.file;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Returns false on an empty path or on any exception. An existing target file is deleted and
     * rewritten, so each call overwrites the file rather than appending to it.
     */
    public static boolean copyAsset(Context context, String assetPath, String targetPath) {
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            is = context.getAssets().open(assetPath);
            bos = null;
            File targetFile = new File(targetPath);
            // The parent directory is created first so that createNewFile and FileOutputStream
            // below do not fail on a missing folder.
            File parentFile = new File(targetFile.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    public static String getAssetFilePath(Context context, String filePath) {
        if (isRelativePath(filePath)) {
            // For example, "fonts/a.ttf" maps to the files directory followed by
            // "/AssetResCopy/fonts/a.ttf".
            String tmpAssetPath = context.getFilesDir() + "/AssetResCopy/" + filePath;
            // An existing copy is reused as it is, without comparing its content to the asset.
            if (!new File(tmpAssetPath).exists()) {
                LogUtils.log("FileUtil", "copy asset file [" + filePath + "] to cache dir:[" + tmpAssetPath + "]");
                if (!copyAsset(context, filePath, tmpAssetPath)) {
                    // A failed copy can leave a partial file behind, and deleting it lets the next
                    // call try again. The path is still returned even though no file is there.
                    new File(tmpAssetPath).delete();
                }
            }
            return tmpAssetPath;
        }
        return filePath;
    }


    public static File createFile(String filePath) {
        File outputFile = new File(filePath);
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputFile;
    }


    public static boolean isRelativePath(String path) {
        // Only a leading "/" counts as absolute, so an empty string counts as relative.
        if (path.startsWith("/")) {
            return false;
        }
        return true;
    }
}
