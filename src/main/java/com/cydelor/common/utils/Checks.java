package com.cydelor.common.utils;

/** Fails fast when a state the caller relies on does not hold. */
public final class Checks {
    private Checks() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            // Unchecked, so callers need no throws clause. The message does not say which check
            // failed.
            throw new IllegalStateException("check failed");
        }
    }
}
