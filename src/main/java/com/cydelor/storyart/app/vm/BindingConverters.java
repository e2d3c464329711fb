package com.cydelor.storyart.app.vm;

import android.view.View;

/** Converters the bindings apply to view-model values. */
public class BindingConverters {
    public static int visibilityOf(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes up no space.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static boolean clickableOf(int count) {
        // A count of zero or below is not clickable.
        return count > 0;
    }

    /** The status icon offers play while nothing plays. */
    public static int visibilityOfStatus(Status status) {
        // The icon is visible for RESTART and for null.
        return status == Status.START ? View.GONE : View.VISIBLE;
    }
}
