/*
 * Resolves resource paths either to filesystem files, for paths starting with "/", or to Android
 * asset entries, for anything else, and reads them as bitmaps, text or copied files. A static
 * application Context set through setContext must be in place first, because most asset branches
 * call it without a null check. openInputStream is the shared opener behind decodeBitmap,
 * decodeString and decodeFilterMap, and its encrypted flag makes it buffer the whole content and
 * invert every byte. Text read from ".json" paths has a leading byte-order mark stripped and, when
 * it holds comment markers, is round-tripped through org.json. getFinalPath and getFinalImagePath
 * copy content into the app's files directory so callers get an absolute path.
 */
package com.cydelor.slideplayersdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.file.PathUtils;
import com.cydelor.slideplayersdk.file.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResProvider {

    private static final String TAG = "ResProvider";
    /**
     * Shared by every static method; it stays null until setContext runs.
     */
    private static Context mContext;

    public static void setContext(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity in a
        // static field.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Normalizes the path, then reports whether the file exists or the asset can be opened; null
     * or empty input gives false.
     */
    public static boolean checkFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        boolean result = false;
        path = optFilePath(path);
        // A leading "/" selects the filesystem; any other path is looked up relative to the assets
        // root.
        if (path.startsWith("/")) {
            result = new File(path).exists();
        } else {
            AssetManager am = mContext.getAssets();
            InputStream is = null;
            try {
                is = am.open(path);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, false);
    }

    /**
     * Decodes at full resolution (sample size 1) into ARGB_8888, returning null for an empty path,
     * a folder-like path or a stream that cannot be opened.
     */
    public static Bitmap decodeBitmap(String path, boolean encrypted) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = optFilePath(path);
        LogUtils.log(TAG, "decodeBitmap, path:" + path);
        // A path ending in "/" names a folder, so there is nothing to decode.
        if (path != null && path.endsWith("/")) {
            return null;
        }
        InputStream is = openInputStream(mContext, path, encrypted);
        if (is == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeStream itself returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeStream(is, null, opts);
    }

    /**
     * Returns the whole content as text read with the platform default charset, or null when the
     * path is empty, the stream cannot be opened or reading fails.
     */
    public static String decodeString(String path, boolean encrypted) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = optFilePath(path);
        InputStream is = null;
        String str = "";
        try {
            is = openInputStream(mContext, path, encrypted);
            if (is != null) {
                StringBuilder builder = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(is);
                char[] buffer = new char[1024];
                int read = 0;
                // Appends only the chars actually read, so a short final read does not copy stale
                // buffer contents.
                while ((read = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, read);
                }
                str = builder.toString();
                if (path.endsWith(".json")) {
                    str = removeHeadBOM(str);
                    if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                        str = removeJsonComment(str);
                    }
                }
                LogUtils.log(TAG, "json length: " + builder.length() + " str: " + str);
            } else {
                str = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return str;
    }


    /**
     * Reads the fixed asset "filter/filtermap.json" with inversion always on, then applies the
     * same mark stripping and comment handling as decodeString without checking the extension.
     */
    public static String decodeFilterMap() {
        String fileLuts = "filter/filtermap.json";
        if (TextUtils.isEmpty(fileLuts)) {
            return null;
        }
        InputStream is = null;
        String str = "";

        try {
            is = openInputStream(mContext, fileLuts, true);
            if (is != null) {
                StringBuilder builder = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(is);
                char[] buffer = new char[1024];
                int read = 0;
                while ((read = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, read);
                }
                str = builder.toString();
                str = removeHeadBOM(str);
                if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                    str = removeJsonComment(str);
                }
                LogUtils.log(TAG, "json length: " + builder.length() + " str: " + str);
            } else {
                str = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return str;
    }

    /**
     * Treats null, whitespace-only text and the word "null" in any case as empty, so " NULL "
     * counts as empty.
     */
    private static boolean isEmpty(String string) {
        return string == null || "".equalsIgnoreCase(string.trim()) || "null".equalsIgnoreCase(string.trim());
    }

    /**
     * Absolute paths come back unchanged; an asset is copied once into the files directory under a
     * name from PathUtils.toFileName plus its extension, and any failure returns the input path.
     */
    public static String getFinalPath(String path) {
        if (mContext == null || isEmpty(path)) {
            return path;
        }
        //绝对路径（文件夹里的）以/开头，直接返回
        if (path.startsWith("/")) {
            return path;
        }
        // 所有资源先从assets 拷贝到 files 再使用

        String finalPath = null;
        try {
            String hashCode = PathUtils.toFileName(path);
            // The suffix runs from the last "." to the end, so "a/b.png" gives ".png"; a path
            // without "." makes substring throw, which falls to the catch.
            String fileSuffix = path.substring(path.lastIndexOf("."), path.length());
            finalPath = mContext.getFilesDir().getAbsolutePath() + "/" + hashCode + fileSuffix;
            File file = new File(finalPath);
            // An existing copy is reused as is, so the asset is only read the first time a given
            // path is resolved.
            if (file.exists()) {
                return finalPath;
            }
            InputStream inputStream = mContext.getAssets().open(path);
            StreamUtil.copyStreamToFile(inputStream, finalPath);
        } catch (Throwable e) {
            finalPath = path;
            Log.e(TAG, "getFinalPath: ", e);
        }
        return finalPath;
    }

    /**
     * Copies the source into a new "temp_<millis>.png" in the files directory on every call;
     * synchronized on the class, so concurrent calls run one at a time.
     */
    public static synchronized String getFinalImagePath(String path, int reqWidth, int reqHeight, int colorDepth) {
        try {
            InputStream stream;
            if (path.startsWith("/")) {
                stream = new FileInputStream(path);
            } else {
                stream = mContext.getAssets().open(path);
            }
            // Once reassigned, this new name is returned even if the copy below throws; an open
            // failure returns the original path.
            path = mContext.getFilesDir().getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".png";
            StreamUtil.copyStreamToFile(stream, path);
        } catch (Exception e) {
            Log.e(TAG, "getFinalIamgePath: ", e);
        }
        return path;
    }

    /**
     * Returns null for an empty path, a missing file or a failed open; otherwise returns the raw
     * stream, or an in-memory one when encrypted.
     */
    public static InputStream openInputStream(Context context, String path, boolean encrypted) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        try {
            if (path.startsWith("/")) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                is = new FileInputStream(path);
            } else {
                AssetManager assetMgr = context.getAssets();
                is = assetMgr.open(path);
            }
            // Stored bytes are bitwise inverted, so 0x0F on disk becomes 0xF0 here; the whole
            // content is held in memory.
            if (encrypted) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    for (int i = 0; i < len; ++i) {
                        buffer[i] = (byte) ~buffer[i];
                    }
                    bos.write(buffer, 0, len);
                }
                is = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(TAG, e);
        }
        return is;
    }

    /**
     * Collapses repeated slashes, so "dir//img.png" becomes "dir/img.png"; "/" is literal in these
     * regexes.
     */
    private static String optFilePath(String path) {
        String newPath = path;
        if (!TextUtils.isEmpty(newPath)) {
            newPath = newPath.replaceAll("///", "/").replaceAll("//", "/");
        }
        return newPath;
    }

    /**
     * Drops one leading U+FEFF mark; empty input gives null.
     */
    private static String removeHeadBOM(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        final char head = 0xFEFF;
        if (str.charAt(0) == head) {
            return str.substring(1);
        }
        return str;
    }

    /**
     * Chooses object or array parsing by the first char, so leading whitespace goes to the array
     * branch; a parse error returns null.
     */
    private static String removeJsonComment(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            if (json.startsWith("{")) {
                return new JSONObject(json).toString();
            } else {
                return new JSONArray(json).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
