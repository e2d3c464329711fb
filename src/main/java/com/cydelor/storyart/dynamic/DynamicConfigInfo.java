package com.cydelor.storyart.dynamic;

import android.graphics.Bitmap;

import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.text.TextInfo;

import java.util.HashMap;
import java.util.List;

/**
 * A dynamic template's state for a video save (StoryEditSaver's video path): its config, folder,
 * element images, texts, videos and background music. Only the members that save reads are here.
 */
public class DynamicConfigInfo {
    private StaticModelConfig config;
    private String currentPath;
    private HashMap<String, Bitmap> imageBitmaps = new HashMap<>();
    private List<StaticElement> dynamicElements;
    private List<TextInfo> textInfos;
    private Bitmap bitmap;
    private final HashMap<String, PlayerItem> playerCache = new HashMap<>();
    private String bgmResource;

    public static DynamicConfigInfo create(StaticModelConfig config) {
        DynamicConfigInfo info = new DynamicConfigInfo();
        info.config = config;
        info.currentPath = config == null ? null : config.getRootPath();
        return info;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setBitmaps(HashMap<String, Bitmap> bitmaps) {
        this.imageBitmaps = bitmaps;
    }

    public void setDynamicElements(List<StaticElement> dynamicElements) {
        this.dynamicElements = dynamicElements;
    }

    public void setTextInfos(List<TextInfo> textInfos) {
        this.textInfos = textInfos;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public HashMap<String, PlayerItem> getPlayerCache() {
        return playerCache;
    }

    public List<TextInfo> getTextInfos() {
        return textInfos;
    }

    public String getBgmResource() {
        return bgmResource;
    }

    public HashMap<String, Bitmap> getImageBitmaps() {
        return imageBitmaps;
    }
}
