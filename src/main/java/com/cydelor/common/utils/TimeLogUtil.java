package com.cydelor.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Start times of timed sections; LogUtil.stopLogTime logs the elapsed time. */
public final class TimeLogUtil {
    public static final Map<String, Long> START_TIMES = new ConcurrentHashMap<>();

    private TimeLogUtil() {
    }

    public static void startLogTime(String key) {
        // Restarting a key overwrites its time. ConcurrentHashMap refuses a null key.
        START_TIMES.put(key, System.currentTimeMillis());
    }
}
