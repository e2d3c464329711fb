package com.cydelor.bzmedia.utils;

import com.cydelor.common.utils.LogUtils;

/**
 * The bzmedia logger; it writes through the shared LogUtils.
 */
public class BZLogUtil {
    public static void v(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    /**
     * This overload goes through LogUtils.error, not LogUtils.e.
     */
    public static void e(String tag, Throwable t) {
        LogUtils.error(tag, t);
    }

    /**
     * Messages without a tag are logged under "BZMedia".
     */
    public static void e(String msg) {
        LogUtils.e("BZMedia", msg);
    }
}
