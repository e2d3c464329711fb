package com.cydelor.storyart.app.mv;

import java.util.HashMap;
import java.util.Map;

/** What the MV screens keep for the app's life; the main screen clears it when it is destroyed. */
public class MvCache {
    /**
     * One instance for the whole process.
     */
    private static final MvCache INSTANCE = new MvCache();

    private final Map<String, Object> entries = new HashMap<>();

    public static MvCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the instance, so clear never runs alongside another synchronized access.
     */
    public synchronized void clear() {
        entries.clear();
    }
}
