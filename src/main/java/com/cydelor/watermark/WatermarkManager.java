/*
 * Process-wide holder for the watermark on/off setting and the watermark image. The single
 * instance is built when SingletonHolder is first loaded, on the first getInstance call. Callers
 * must assign the public context before using the preference or bitmap methods. The switch is read
 * from the config_pref preferences, defaulting to on, and written through PrefsUtil to the same
 * file name.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.watermark.R;
import com.cydelor.storyart.common.prefs.PrefsUtil;

public class WatermarkManager {
    public Context context = null;
    private SharedPreferences prefs = null;
    private Bitmap watermarkBitmap;

    private static class SingletonHolder {
        private static final WatermarkManager INSTANCE = new WatermarkManager();
    }

    public static WatermarkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean getConfigBoolean(String KEY, boolean defaultValue) {
        if (this.prefs == null && this.context != null) {
            this.prefs = this.context.getSharedPreferences("config_pref", 0);
        }
        return this.prefs.getBoolean(KEY, defaultValue);
    }

    public Bitmap getWatermarkBitmap() {
        if (this.watermarkBitmap == null) {
            // Decoded once and cached; later calls return the same bitmap.
            this.watermarkBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.story_watermark);
        }
        return this.watermarkBitmap;
    }

    public boolean isWatermarkEnabled() {
        // Without a context, the watermark counts as enabled and no preferences are read.
        if (this.context == null) {
            return true;
        }
        return getConfigBoolean("switch_watermark_tag", true);
    }

    public void setConfigBoolean(String KEY, boolean value) {
        if (this.prefs == null && this.context != null) {
            this.prefs = this.context.getSharedPreferences("config_pref", 0);
        }
        PrefsUtil.putValueToFile(this.context, "config_pref", KEY, value);
    }

    public void setWatermarkEnabled(boolean isEnabled) {
        setConfigBoolean("switch_watermark_tag", isEnabled);
    }
}
