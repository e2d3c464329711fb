package com.cydelor.storyart.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Onboarding settings: the first-use flag, the subscribe entry time, and the stored state that
 * tells whether the first-run setup has been made.
 */
public class SettingsManager {
    private static final String PREFS = "settings_manager";
    private static final String KEY_STATE = "state";
    /**
     * volatile makes the double-checked lock below hand other threads only a fully built instance.
     */
    private static volatile SettingsManager instance;

    /**
     * Must be set before any call other than getState, which returns 0 without it.
     */
    public Context context;

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** 0 until initState has run once on this install. */
    public int getState() {
        return context == null ? 0 : prefs().getInt(KEY_STATE, 0);
    }

    public void initState() {
        // Only 1 is ever written, so the state is 0 or 1.
        prefs().edit().putInt(KEY_STATE, 1).apply();
    }

    /** Resources are preloaded while the user has not finished the first-use guide. */
    public boolean needsPreload() {
        // A missing isFirstUse counts as first use, so a fresh install preloads.
        return getBoolean("isFirstUse", true);
    }
}
