package com.cydelor.common.utils;

/**
 * The app-wide debug switch: MainApplication turns it off at start; debug-only paths
 * (simulated crashes, extra checks) read it.
 */
public class DebugUtil {
    /**
     * Starts false, so debug-only paths stay off until setDebugMode(true) is called.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isLogDisabled() {
        return false;
    }

    public static void assertTrue(boolean condition) {
        // Checks run only in debug mode, but the caller still evaluates the condition either way.
        if (debugMode && !condition) {
            throw new AssertionError();
        }
    }
}
