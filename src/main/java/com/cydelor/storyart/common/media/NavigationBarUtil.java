/*
 * Guesses whether the device shows an on-screen navigation bar.
 */
package com.cydelor.storyart.common.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cydelor.common.utils.LogUtils;

public class NavigationBarUtil {
    @SuppressLint("NewApi")
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();

            Point realDisplaySize = new Point();
            Point displaySize = new Point();

            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);

            LogUtils.log("NavigationBarUtil", "real y " + realDisplaySize.y + " y " + displaySize.y);
            // The real display height counts the bar and getSize does not, so the two differ when
            // one is present, e.g. real 2340 against usable 2220 gives true.
            return realDisplaySize.y != displaySize.y;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Older devices: a bar is assumed only when there is neither a permanent menu key nor
            // a back key.
            hasNavigationBar = !hasMenuKey && !hasBackKey;
        }
        return hasNavigationBar;

    }
}
