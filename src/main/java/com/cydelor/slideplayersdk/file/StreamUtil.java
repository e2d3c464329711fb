/*
 * Writes an input stream into the file at the given path in 1024-byte chunks. It returns true on
 * success and false on any exception.
 */
package com.cydelor.slideplayersdk.file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * The caller's input stream is closed in every case, so it cannot be reused after the call. An
     * existing file is truncated, and a missing parent directory makes the open fail, so the
     * method returns false.
     */
    public static boolean copyStreamToFile(InputStream inputStream, String fileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            byte[] buff = new byte[1024];
            int data;
            while ((data = inputStream.read(buff)) != -1) {
                fos.write(buff, 0, data);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
