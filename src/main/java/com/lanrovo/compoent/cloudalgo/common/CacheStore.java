/*
 * Typed wrapper over named key-value stores from StorageManager, with "cloud_algo" as the default
 * store used by the cache layer. The Java type of the default or stored value picks which typed
 * getter or setter is used.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;

import com.cydelor.storagesdk.Storage;
import com.cydelor.storagesdk.StorageManager;

public class CacheStore {

    public static Object getValue(Context context, String key, Object defValue) {
        return getValueInStore(context, "cloud_algo", key, defValue);

    }

    /**
     * Reads key from storeName with the getter matching defValue's runtime type, e.g. "" selects
     * getString. A null context, a null defValue or another type such as Double yields null; the
     * context itself is only checked, never passed on.
     */
    public static Object getValueInStore(Context context, String storeName, String key, Object defValue) {
        Object obj;
        if (context == null) {
            obj = null;
        } else {
            Storage mmkv = StorageManager.INSTANCE.getStorage(storeName);
            if (defValue instanceof String) {
                obj = mmkv.getString(key, (String) defValue);
            } else if (defValue instanceof Integer) {
                obj = mmkv.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                obj = mmkv.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Float) {
                obj = mmkv.getFloat(key, (Float) defValue);
            } else if (defValue instanceof Long) {
                obj = mmkv.getLong(key, (Long) defValue);
            } else {
                obj = null;
            }
        }
        return obj;
    }

    public static void putValue(Context context, String key, Object value) {
        putValueInStore(context, "cloud_algo", key, value);
    }

    /**
     * Writes nothing for a null value or context. Types other than String, Integer, Boolean, Float
     * and Long are stored as their toString text, and any exception from storage is swallowed.
     */
    public static void putValueInStore(Context context, String storeName, String key, Object value) {
        if (value != null && context != null) {
            try {
                Storage mmkv = StorageManager.INSTANCE.getStorage(storeName);
                if (value instanceof String) {
                    mmkv.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    mmkv.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    mmkv.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    mmkv.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    mmkv.putLong(key, (Long) value);
                } else {
                    mmkv.putString(key, value.toString());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Always removes from the "cloud_algo" store and needs no context.
     */
    public static void removeValue(String key) {
        StorageManager.INSTANCE.getStorage("cloud_algo").remove(key);
    }

}
