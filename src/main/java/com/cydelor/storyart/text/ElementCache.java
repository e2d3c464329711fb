package com.cydelor.storyart.text;

import android.graphics.Bitmap;

import com.cydelor.storyart.bean.StaticElement;

import java.util.HashMap;
import java.util.List;

/**
 * What the dynamic-template editor holds for a video save: the template folder, the element
 * images by id, the dynamic elements, the texts and the background bitmap. A video save holds
 * lock while it reads them.
 */
public class ElementCache {
    /**
     * All fields are static and shared. A video save synchronizes on this object while reading
     * them.
     */
    public static final Object lock = new Object();
    private static String currentPath;
    private static HashMap<String, Bitmap> bitmaps;
    private static List<StaticElement> dynamicElements;
    private static List<TextInfo> textInfos;
    private static Bitmap bitmap;

    /**
     * Every getter returns the shared object itself, or null until it is set.
     */
    public static String getCurrentPath() {
        return currentPath;
    }

    public static HashMap<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public static List<StaticElement> getDynamicElements() {
        return dynamicElements;
    }

    public static List<TextInfo> getTextInfos() {
        return textInfos;
    }

    /** The editor hands its texts over before a video save. */
    public static void setTextInfos(List<TextInfo> textInfos) {
        // Keeps the list itself, not a copy, so later changes the editor makes to it show here.
        ElementCache.textInfos = textInfos;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
