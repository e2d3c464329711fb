/*
 * Loads bitmaps and text for one asset folder named by a base path. Paths starting with "/" are
 * read from the file system and all others from the app's bundled assets. Both loadBitmap and
 * readText go through openStream, so a subclass that overrides it changes what they read. Equality
 * and hashing depend only on the base path.
 */
package com.cydelor.storyart.core.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class BaseAssetLoader {
    /**
     * This field is public and mutable. equals and hashCode read it, so changing it while the
     * loader sits in a HashMap or HashSet leaves the loader under its old hash.
     */
    public String basePath = null;
    protected Context context = null;

    public BaseAssetLoader(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
    }

    /**
     * Uses the path as given, without adding basePath. Returns null when the stream can't be
     * opened, decoding fails or any exception is thrown, and the stream is closed in every case.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;

        InputStream inputStream = null;
        try {
            inputStream = openStream(path);
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 would decode a 1000x800 image as 500x400. The default of 1
                // keeps full size.
                options.inSampleSize = this.getSampleSize();
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            return bitmap;
        } catch (Exception e) {
        } finally {
            com.cydelor.storyart.common.media.IoUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    public String getBasePath() {
        return basePath;
    }

    public int getSampleSize() {
        return 1;
    }

    /**
     * For basePath "a" and path "template.json" this opens "a/template.json". Any failure returns
     * null, including a null stream, because the InputStreamReader constructor throws on it.
     */
    protected String readText(String path) {
        String text = null;

        InputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            String fullPath = basePath + "/" + path;
            inputStream = openStream(fullPath);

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

    /**
     * An absolute path that can't be opened as a file is tried again as an asset name. Returns
     * null after both attempts fail and their exceptions are printed.
     */
    protected InputStream openStream(String path) {
        InputStream inputStream = null;
        // absolute path
        if (path.startsWith("/")) {
            try {
                inputStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // relative path
        if (inputStream == null) {
            try {
                inputStream = context.getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BaseAssetLoader)) {
            return false;
        }
        BaseAssetLoader other = (BaseAssetLoader)obj;
        // Two distinct loaders with null base paths are never equal.
        return basePath != null && basePath.equals(other.basePath);
    }

    @Override
    public int hashCode() {
        return basePath == null ? 0 : basePath.hashCode();
    }

    @Override
    public String toString() {
        // Returns the last segment with its leading slash, e.g. "/story1" for "templates/story1".
        // lastIndexOf gives -1 when there is no slash, so the whole path is returned.
        return basePath.substring(Math.max(0, basePath.lastIndexOf('/')));
    }
}
