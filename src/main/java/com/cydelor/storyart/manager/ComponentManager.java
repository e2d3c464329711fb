package com.cydelor.storyart.manager;

import java.util.Arrays;

/** Remembers the last set of effect ids sent to the renderer, to tell a repeat from a change. */
public final class ComponentManager {
    private static int[] lastIds;

    private ComponentManager() {
    }

    /** True when the ids equal the previous call's; either way they become the ones remembered. */
    public static synchronized boolean isUnchanged(int... ids) {
        // Arrays.equals treats two nulls as equal, so the very first call is true only for null
        // ids.
        boolean same = Arrays.equals(lastIds, ids);
        // Stores a copy, so the caller changing its array later can't sway the next comparison.
        lastIds = ids == null ? null : ids.clone();
        return same;
    }
}
