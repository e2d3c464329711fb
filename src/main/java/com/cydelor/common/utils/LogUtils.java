package com.cydelor.common.utils;

import android.os.Trace;
import android.util.Log;

/**
 * The shared logger: every call goes to android.util.Log.
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log always gets a message.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The aliases below map onto the five levels: trace to debug, log and logMessage to info,
     * logError to error.
     */
    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }

    /**
     * A format that does not match args throws IllegalFormatException.
     */
    public static void errorFormat(String tag, String format, Object... args) {
        e(tag, String.format(format, args));
    }

    public static void debugValue(String tag, String name, Object value) {
        // No separator is added: name "w=" and value 5 log "w=5".
        d(tag, name + value);
    }

    public static void beginTrace(String section) {
        Trace.beginSection(section);
    }

    /**
     * section is not used. The latest section begun on this thread ends, so begin and end calls
     * must nest on one thread.
     */
    public static void endTrace(String section) {
        Trace.endSection();
    }
}
