package com.cydelor.bzmedia.utils;

import com.cydelor.common.utils.CommonFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * File helpers of the media library.
 */
public class BZFileUtils {

    public static boolean deleteFile(String path) {
        return CommonFileUtil.deleteFile(path);
    }

    public static boolean fileCopy(String src, String dst) {
        return CommonFileUtil.copyFile(src, dst);
    }

    /**
     * The whole file as UTF-8 text; null when it cannot be read.
     */
    public static String readFile(String path) {
        // Null paths, missing files and directories return null without logging.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // All bytes are gathered before decoding, so a multibyte character split across two reads
        // still decodes correctly.
        try (InputStream in = new FileInputStream(path); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Read errors are logged and end as null, the same result as a missing file.
            BZLogUtil.e("BZFileUtils", e);
            return null;
        }
    }
}
