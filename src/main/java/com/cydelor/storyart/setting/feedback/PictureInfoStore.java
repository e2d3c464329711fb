/*
 * Provides one lazily created shared instance that reads two path strings, "image" and
 * "source_image", from the "PictureInfo" preferences, returning an empty string when a key is
 * unset. The preferences handle is static and is opened from the first context passed.
 */
package com.cydelor.storyart.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图片信息管理
 */

public class PictureInfoStore {
    static private SharedPreferences prefs;
    static private PictureInfoStore instance;

    private PictureInfoStore(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("PictureInfo", Context.MODE_PRIVATE);
        }
    }

    public static PictureInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new PictureInfoStore(context);
        }
        return instance;
    }

    public String getImagePath() {
        return prefs.getString("image", "");
    }

    public String getSourceImagePath() {
        return prefs.getString("source_image", "");
    }
}
