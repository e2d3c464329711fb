package com.cydelor.storyart.m;

import android.content.Context;
import android.view.WindowManager;

import com.cydelor.storyart.app.MyStoryPaths;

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

    /** Where template resources are kept: files/template/. */
    public static String getRootPath() {
        return ResourceUtils.getTemplateDir();
    }

    /** Where saved stories are kept: files/my_story/. */
    public static String getStorageDir() {
        return MyStoryPaths.getStoryDirectory();
    }

    /** The width of a list thumbnail: a third of the screen. */
    public static String getThumbnailSize() {
        return String.valueOf(screenWidth / 3);
    }

    /** The width of a detail grid thumbnail: half the screen. */
    public static String getGridThumbnailSize() {
        return String.valueOf(screenWidth / 2);
    }

    public static void loadScreenSize(Context context) {
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
    }
}
