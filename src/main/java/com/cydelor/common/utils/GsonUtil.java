package com.cydelor.common.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for reading JSON text into beans.
 */
public class GsonUtil {
    /**
     * Gson is thread-safe, so one instance can serve every caller.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
