package com.cydelor.storyart.dynamic;

import android.graphics.Bitmap;

import android.text.TextUtils;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.text.TextInfo;
import com.cydelor.storyart.video.VideoInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * A dynamic template's state for a video save (StoryEditSaver's video path): its config, folder,
 * element images, texts, videos and background music. Only the members that save reads are here;
 * the main JSON, image map and music are the mvengine bean's.
 */
public class DynamicConfigInfo extends com.cydelor.mvengine.bean.DynamicConfigInfo {
    private StaticModelConfig config;
    private String currentPath;
    private List<StaticElement> dynamicElements;
    private List<TextInfo> textInfos;
    private Bitmap bitmap;
    private final HashMap<String, PlayerItem> playerCache = new HashMap<>();

    public static DynamicConfigInfo create(StaticModelConfig config) {
        DynamicConfigInfo info = new DynamicConfigInfo();
        info.config = config;
        // A null config gives an info with no path, main JSON or videos.
        info.currentPath = config == null ? null : config.getRootPath();
        if (info.currentPath != null) {
            // The main JSON is always data.json at the template's root.
            info.setMainJsonPath(new File(info.currentPath, "data.json").getPath());
        }
        if (config != null && config.getElements() != null) {
            for (StaticElement element : config.getElements()) {
                info.addVideo(element, config.getRootPath());
            }
        }
        return info;
    }

    /** A video cell: the user's clip, else the template's own video; keyed by the image it plays in. */
    private void addVideo(StaticElement element, String rootPath) {
        // The user's clip comes first. Otherwise the template's video is resolved under the root.
        // Either is dropped unless the file exists.
        String path = element.getLocalVideoTargetPath();
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(element.getVideo()) && rootPath != null) {
            path = new File(rootPath, element.getVideo()).getPath();
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return;
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoPath(path);
        // The duration is read from the file itself.
        videoInfo.setDuration(BZMedia.getMediaDuration(path));
        videoInfo.setMute(element.isVideoIsMute());
        PlayerItem item = new PlayerItem();
        item.videoInfo = videoInfo;
        // Keyed by image id; a later element with the same id replaces the earlier one.
        playerCache.put(element.getImageId(), item);
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setBitmaps(HashMap<String, Bitmap> bitmaps) {
        // Kept in the base bean's image map, which getImageBitmaps returns.
        setImageMap(bitmaps);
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
        // Returns the live map, so callers see and change the same entries.
        return playerCache;
    }

    public List<TextInfo> getTextInfos() {
        return textInfos;
    }

    public String getBgmResource() {
        return getBackgroundMusic();
    }

    public HashMap<String, Bitmap> getImageBitmaps() {
        return getImageMap();
    }
}
