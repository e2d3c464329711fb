/*
 * Writes one key/value pair into a named store from StorageManager and picks the typed setter from
 * the value's runtime class. putAppData fixes the store name to "app_data", and putValue does the
 * work.
 */
package com.cydelor.baseevent.storage;

import android.content.Context;

import com.cydelor.storagesdk.Storage;
import com.cydelor.storagesdk.StorageManager;

/**
 * 写存储SDK数据接口
 */
public class StorageWriter {

    public static void putAppData(Context context, String key, Object value) {
        putValue(context, "app_data", key, value);
    }

    public static void putValue(Context context, String storageName, String key, Object value) {
        // A null value or context writes nothing, and context is only checked, never handed to the
        // store.
        if (value == null || context == null) {
            return;
        }
        try {
            Storage storage = StorageManager.INSTANCE.getStorage(storageName);
            if (value instanceof String) {
                storage.putString(key, (String) value);
            } else if (value instanceof Integer) {
                storage.putInt(key, (int) value);
            } else if (value instanceof Boolean) {
                storage.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                storage.putFloat(key, (float) value);
            } else if (value instanceof Long) {
                storage.putLong(key, (long) value);
            } else {
                storage.putString(key, value.toString());
            }
        } catch (Exception e) {
            return;
        }
    }
}
