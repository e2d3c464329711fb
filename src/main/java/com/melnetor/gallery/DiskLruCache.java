package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.common.utils.bitmap.DiskBitmapCache;

import java.io.File;

/**
 * The gallery's thumbnail cache on disk: the files are written by DiskBitmapCache (same names,
 * same limits) and read back by key. A folder that can't be written gives a cache that keeps
 * nothing.
 */
public class DiskLruCache {
    private final File mDirectory;
    private final DiskBitmapCache mCache;

    private DiskLruCache(File directory, DiskBitmapCache cache) {
        mDirectory = directory;
        mCache = cache;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        return new DiskLruCache(cacheDir, DiskBitmapCache.create(context, cacheDir, maxByteSize));
    }

    public Bitmap get(String key) {
        String path = DiskBitmapCache.buildCachePath(mDirectory, key);
        // With no backing cache, no path for the key or no file on disk, this is a miss.
        if (mCache == null || path == null || !new File(path).exists()) {
            return null;
        }
        // Decodes at full size; a file that fails to decode also gives null.
        return BitmapFactory.decodeFile(path);
    }

    public void put(String key, Bitmap bitmap) {
        // Without a backing cache the bitmap is not stored.
        if (mCache != null) {
            mCache.put(key, bitmap);
        }
    }
}
