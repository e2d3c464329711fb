package com.cydelor.storyart.dynamic;

import com.cydelor.storyart.video.VideoInfo;

/** One video of a dynamic template: its clip and the native frame getter opened for it (0 when none). */
public class PlayerItem {
    public VideoInfo videoInfo;
    public long frameGetterHandle;
}
