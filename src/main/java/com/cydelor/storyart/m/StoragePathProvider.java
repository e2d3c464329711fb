package com.cydelor.storyart.m;

import android.content.Context;
import android.view.WindowManager;

public class StoragePathProvider {
    /**
     * Both default to 1 until loadScreenSize runs, so integer division by them cannot throw before
     * then.
     */
    private static int screenWidth = 1;
    private static int screenHeight = 1;

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void loadScreenSize(Context context) {
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
    }
}
