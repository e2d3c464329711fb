package com.cydelor.slideplayersdk.dytext;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Loads font files once and keeps them by path; null when the file can't be read.
 */
public class FontLoader {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * synchronized guards the shared static HashMap, which is not thread safe on its own.
     */
    public static synchronized Typeface getTypeface(String fontPath) {
        // The file check runs on every call, even for cached paths. A deleted font therefore
        // returns null while its Typeface stays in the cache.
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).isFile()) {
            return null;
        }
        Typeface typeface = cache.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(fontPath);
                // Only successes are cached, so a failed file is tried again on the next call.
                cache.put(fontPath, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }
}
