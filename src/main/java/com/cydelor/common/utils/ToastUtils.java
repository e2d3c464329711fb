/*
 * Shows toasts from text or from a string resource id. The resource variants resolve the id with
 * context.getString, and every path ends in showToast, which builds the toast with Toast.makeText
 * and shows it at once.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToastRes(Context context, int resId) {
        String text = context.getString(resId);
        showShortToast(context, text);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, Toast.LENGTH_SHORT, text);
    }

    public static void showToastRes(Context context, int duration, int resId) {
        String text = context.getString(resId);
        showToast(context, duration, text);
    }

    public static void showToast(Context context, int duration, String text, Object... args) {
        Toast.makeText(context, text, duration).show();
    }
}
