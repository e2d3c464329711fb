/*
 * Reads a particle resource into one String. Absolute paths are opened from the file system and
 * other paths from the app assets, and when decryption is switched on the content is decrypted
 * fully into memory before reading. loadStringFromFile relies on openInputStream to choose the
 * source, and returns null whenever no stream could be opened or reading fails.
 */
package com.lanrovo.render.engine.particle;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.CryptUtils;
import com.cydelor.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ParticleResourceReader {

    public static final String TAG = "ParticleResourceReader";
    /**
     * When true, openInputStream passes each opened stream through CryptUtils.decrypt before it is
     * read.
     */
    private static boolean needDecrypt = false;

    public static String loadStringFromFile(Context context, String path) {

        BufferedReader reader = null;
        InputStream stream = null;

        try {
            stream = openInputStream(context, path);
            if (stream == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(stream));
            String str;
            // Lines are appended without their line breaks, so a multi-line file comes back as a
            // single joined line.
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }

            return sb.toString();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        return null;
    }

    private static InputStream openInputStream(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Only local storage paths can be checked on the file system
        File file = new File(path);
        // A missing absolute file yields null before any open is tried; relative paths are not
        // checked here and are looked up in assets instead.
        if (path.startsWith("/") && !file.exists()) {
            return null;
        }

        InputStream stream = null;
        try {
            if (path.startsWith("/")) {
                // Load file from local storage
                stream = new FileInputStream(path);
            } else {
                // Load file from assets
                stream = context.getAssets().open(path);
            }

            // Decrypt the whole stream into memory
            if (needDecrypt) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                CryptUtils.decrypt(stream, bos);
                // The caller then reads the decrypted copy held in memory rather than the source.
                stream = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After logging, the method returns whatever stream had been assigned, which is null
            // if opening itself failed.
            LogUtils.error(TAG, e);
        }
        return stream;
    }
}
