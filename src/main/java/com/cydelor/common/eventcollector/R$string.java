/*
 * Holds the integer resource id of the app_name string and has a private constructor, so it cannot
 * be instantiated.
 */
package com.cydelor.common.eventcollector;

public final class R$string {
    public static final int app_name = 2131755036;

    private R$string() {
    }
}
