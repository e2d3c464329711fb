package com.cydelor.storyart.dynamic;

import android.content.Context;
import android.util.AttributeSet;

import com.cydelor.mvengine.SlidePlayerView;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfo;
import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.storyart.common.bean.ex.Compose;

import java.util.List;

import kotlin.Pair;

/**
 * The slide player of a saved story: its template folder played with the story's resources and
 * compose, and the photos the user put in place of the template's images.
 */
public class SlidePlayerViewForStory extends SlidePlayerView {

    public SlidePlayerViewForStory(Context context) {
        super(context);
    }

    public SlidePlayerViewForStory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the template folder rootPath with the story's resource infos and compose; both are
     * taken in place of the ones the player would read from the folder itself.
     */
    public void setStory(String rootPath, Pair<List<SlideResInfo>, List<SlideTextInfo>> resInfos, Compose compose) {
        // Set before setDataSource, so they are in place when it loads the folder.
        resInfoPair = resInfos;
        composeCache = new Pair<>(rootPath, compose);
        setDataSource(rootPath);
        replaceImages();
    }

    /** Sends every image whose current path differs from the template's own to the player. */
    public void replaceImages() {
        for (SlideImageInfo info : getSlideImageInfos()) {
            // Only images the story replaced are sent. A current path equal to the original leaves
            // the template's picture. The current path must not be null.
            if (!info.getCurrentImgPath().equals(info.getOriImgPath())) {
                replaceRes(buildImageParam(info));
            }
        }
    }
}
