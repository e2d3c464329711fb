package com.cydelor.mediabridgelib.util;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.TimeLogUtil;

/** The media bridge's log calls, handed on to the app's LogUtils. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void logV(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void logE(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    /** Logs the time since TimeLogUtil.startLogTime(key). */
    public static void stopLogTime(String key) {
        // Removing the start time makes each key report once. A second stop, or one with no start,
        // logs nothing.
        Long start = TimeLogUtil.START_TIMES.remove(key);
        if (start != null) {
            LogUtils.d("TimeLog", key + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
