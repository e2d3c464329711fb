/*
 * Stores bitmaps as compressed files in one directory and keeps an access-ordered map from key to
 * file path, so the least recently accessed entry comes first when the cache shrinks. create
 * checks that the directory is writable before building an instance. put compresses the bitmap to
 * a path from buildCachePath, records it with putEntry, which adds the file length to a running
 * size, and then calls trimToSize to delete the oldest files. All of put runs while holding the
 * entries map's lock.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {
    
    private final File directory;
    
    /**
     * Kept equal to entries.size() after each add or removal; trimToSize compares it against 64.
     */
    private int entryCount = 0;
    
    /**
     * Running sum of cached file lengths in bytes: putEntry adds to it and each eviction subtracts
     * the deleted file's length.
     */
    private int totalSize = 0;

    private long maxSize = 5 * 1024 * 1024;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private int quality = 70;

    /**
     * Access order is on, so get and put move a key to the end and the iterator's first entry is
     * the least recently used. The synchronized wrapper is also the lock that put holds.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskBitmapCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static String buildCachePath(File directory, String key) {
        if (directory == null || key == null)
            return null;
        try {
            // Asterisks are stripped and the rest is URL-encoded so the key becomes one file name;
            // for example the key "a/b*" becomes cache_a%2Fb inside the directory.
            String temp = key.replace("*", "");
            return directory.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(temp,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    private void trimToSize() {
        // Evicts at most four entries per call, each while the count exceeds 64 or the byte total
        // exceeds maxSize; a later put continues the trimming.
        for(int i = 0;i<4;i++){
            if(entryCount > 64 || totalSize > maxSize){
                Map.Entry<String, String> pathEntry = entries.entrySet().iterator().next();
                File file = new File(pathEntry.getValue());
                // The length is read before the delete, because File.length reports 0 for a
                // missing file and the total would not shrink.
                long fileSize = file.length();
                entries.remove(pathEntry.getKey());
                file.delete();
                entryCount = entries.size();
                totalSize -= fileSize;
            }else{
                break;
            }
        }
    }
    
    public static DiskBitmapCache create(Context context, File directory, long maxSize) {
        // create returns null when the directory can't be made or written, so callers must check
        // the result.
        if (!directory.exists()) {
            directory.mkdir();
        }
        if (directory.isDirectory() && directory.canWrite()) {
            return new DiskBitmapCache(directory, maxSize);
        }
        return null;
    }
    
    
    private void putEntry(String key, String value) {
        entries.put(key, value);
        entryCount = entries.size();
        File file = new File(value);
        // The size comes from the file already on disk, so this must run after writeBitmap has
        // succeeded.
        totalSize += file.length();
    }
    
    private boolean writeBitmap(Bitmap bitmap, String fileName) throws IOException,
            FileNotFoundException {
        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(fileName), 4 * 1024);
            // compress returns false when encoding fails, and put then records nothing; the
            // finally block closes the stream even on an exception.
            return bitmap.compress(compressFormat, quality, stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
    
   public void put(String key, Bitmap data) {
        synchronized (entries) {
            // Check if already exists in cache
            if (entries.get(key) == null) {
                try {
                    String filePath = buildCachePath(directory,key);
                    if(writeBitmap(data,filePath)){

                        putEntry(key, filePath);
                        trimToSize();
                    }
                } catch (FileNotFoundException e) {
                	// Errors are logged and swallowed, so callers get no sign that the write
                	// failed.
                	LogUtils.log("BitmapUtils", "FileNotFoundException:" + e.getMessage());
                } catch (IOException e) {
                	LogUtils.log("BitmapUtils", "IOException:" + e.getMessage());
                }
            }
        }
    }

    public void setCompression(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }
}
