/*
 * Holds the integer resource identifier used for the app_name string resource.
 */
package com.cydelor.ui.scaledview;

public final class R$string {
    public static final int app_name = 2131755036;

    private R$string() {
    }
}
