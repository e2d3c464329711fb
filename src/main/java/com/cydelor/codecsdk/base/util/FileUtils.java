package com.cydelor.codecsdk.base.util;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        // The result is ignored. createNewFile then returns false if the parent is still missing
        // or the file already exists.
        FileUtil.createParentDir(path);
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
