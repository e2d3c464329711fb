package com.cydelor.storagesdk;

import android.content.Context;

/**
 * Stand-in for the maker's key-value storage library, which is not served: each storage is a
 * SharedPreferences file of the application, named as the storage. Holds only the members the
 * project calls, in the forms its Java and Kotlin callers use.
 */
public class StorageManager {
    public static final StorageManager INSTANCE = new StorageManager();
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Needs initialize first; before it the storage has no context and its calls throw.
     */
    public static Storage getStorage(String name) {
        return new Storage(appContext, name);
    }

    public static class Companion {
        public static void init(Context context) {
            initialize(context);
        }

        public static Storage getStorage(String name) {
            return StorageManager.getStorage(name);
        }
    }
}
