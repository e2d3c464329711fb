/*
 * Shows short toasts. The centred variants create a new Toast each call, while showToast and
 * showToastResource go through one cached Toast whose text is replaced, so repeated messages reuse
 * one object.
 */
package com.cydelor.storyart.common.media;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastUtils {
    /**
     * Keeps the reusable toast under a constant key.
     */
    private static WeakHashMap<String, Toast> toastCache = new WeakHashMap<>();

    public static void showCenteredToast(Context ctx, int resId) {
        Toast toast = Toast.makeText(ctx.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same behaviour as showCenteredToast.
     */
    public static void showCenteredResToast(Context context, int resId) {
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastResource(Context context, int resId) {
        String txt = context.getString(resId);
        showToast(context.getApplicationContext(), txt);
    }

    public static void showToast(Context ctx, String txt) {
        // txt is passed as the argument to "%s", so percent signs in it are shown as they are,
        // e.g. "50% off".
        showToastInternal(ctx.getApplicationContext(), Toast.LENGTH_SHORT, "%s", txt);
    }

    private static void showToastInternal(Context ctx, int duration, String txt, Object... args) {
        // A single cached toast is reused for all messages
        final String sCacheKey = "";
        Toast toast = toastCache.get(sCacheKey);
        final String formettedTxt = String.format(txt, args);
        if (null == toast) {
            // makeText gets the raw format string, but setText below replaces it with the
            // formatted text before showing.
            toast = Toast.makeText(ctx.getApplicationContext(), txt, duration);
            toastCache.put(sCacheKey, toast);
        }
        toast.setText(formettedTxt);
        toast.show();
    }
}
