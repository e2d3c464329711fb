package com.cydelor.render;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Resources of the render engine: the application context and the bitmaps decoded for each native
 * effect (keyed by its handle, then by resource path). The cache is not final, so the application
 * can put its own map in place.
 */
public class ResProvider {

    private static Context mContext;
    private static Map<Long, Map<String, Bitmap>> mResourceBmpCache = new HashMap<>();

    static void setContext(Context context) {
        // Keeps the application context so the static field holds no Activity. A null context
        // throws NullPointerException here.
        mContext = context.getApplicationContext();
    }
}
