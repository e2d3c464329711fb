/*
 * Reads decrypted text from a path used exactly as given, without the basePath prefix that the
 * inherited readText adds.
 */
package com.cydelor.storyart.core.loader;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;

public class CipherTextLoader extends CipherAssetLoader {
    public CipherTextLoader(Context context, String basePath)
    {
        super(context, basePath);
    }

    /**
     * Callers must pass the full file path or asset name. Returns null when the stream can't be
     * opened, since the reader constructor then throws, or when reading fails.
     */
    @Override
    public String readText(String path)
    {
        String text = null;

        InputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            inputStream = this.openStream(path);

            reader = new InputStreamReader(inputStream);
            StringBuilder result = new StringBuilder();

            char[] buffer = new char[512];
            int count = 0;
            while ((count = reader.read(buffer)) > 0) {
                result.append(buffer, 0, count);
            }
            text = result.toString();

        } catch(Exception e) {
            e.printStackTrace();
            text = null;
        } finally {
            com.cydelor.storyart.common.media.IoUtils.closeQuietly(reader);
            com.cydelor.storyart.common.media.IoUtils.closeQuietly(inputStream);
        }
        return text;
    }
}
