package com.cydelor.storagesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for one storage of the maker's key-value library: a SharedPreferences file.
 */
public class Storage {
    private final Context context;
    private String fileName;

    Storage(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void putString(String key, String value) {
        prefs(fileName).edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs(fileName).edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs(fileName).edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs(fileName).edit().putFloat(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs(fileName).edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs(fileName).getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs(fileName).getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs(fileName).getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs(fileName).getFloat(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs(fileName).getLong(key, defaultValue);
    }

    public void remove(String key) {
        prefs(fileName).edit().remove(key).apply();
    }

    /**
     * Reads each key of defaults from the file named, as text; a key not stored keeps its default.
     */
    public HashMap<String, String> getValue(String name, HashMap<String, String> defaults) {
        HashMap<String, String> values = new HashMap<>(defaults);
        Map<String, ?> stored = prefs(name).getAll();
        for (String key : defaults.keySet()) {
            if (stored.containsKey(key)) {
                values.put(key, String.valueOf(stored.get(key)));
            }
        }
        return values;
    }
}
