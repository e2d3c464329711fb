package com.cydelor.advanceditor.editbase.util;

import com.cydelor.common.utils.LogUtils;

/** Editor log lines; the message is a format when arguments follow. */
public class LogUtil {
    public static void log(String tag, String format, Object... args) {
        // Without arguments the text is logged as is, so a stray '%' is not read as a format.
        LogUtils.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
