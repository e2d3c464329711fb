/*
 * Infers the soft keyboard's height from how much of the screen lies below the window's visible
 * area, rechecked after every global layout pass of the given view.
 */
package com.cydelor.storyart.m;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class KeyboardUtils {

    //软键盘高度监听
    public interface KeyboardHeightListener {
        void onHeightChanged(int keyboardHeight, int editTextBottom);
    }

    public static void listenKeyboardHeight(final Context context, final View view, final KeyboardHeightListener listener) {
        // The listener stays registered and fires on every layout pass, so callers may receive the
        // same values again and again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前window中可见部分的底部到整个屏幕底部的距离
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                //计算得到屏幕的实际高度
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                int screenHeight = outMetrics.heightPixels;

                //计算得到键盘的高度
                int heightDifference = screenHeight - r.bottom;

                // A gap of 200 px or less is reported as no keyboard (0, 0). For example, a 2340
                // px screen with the visible bottom at 1500 gives 840 and reports (840, 1500).
                if (heightDifference > 200) {
                    //可以认为是键盘的高度
                    listener.onHeightChanged(heightDifference, r.bottom);
                } else {
                    listener.onHeightChanged(0, 0);
                }
            }
        });
    }

}
