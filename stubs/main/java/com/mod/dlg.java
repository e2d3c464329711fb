package com.mod;

import android.content.Context;

/**
 * Stand-in for the outside `com.mod.dlg` class that MainActivity calls first thing in onCreate.
 * Its code is not served; this stand-in shows nothing.
 */
public class dlg {
    public static void Show(Context context) {
    }
}
