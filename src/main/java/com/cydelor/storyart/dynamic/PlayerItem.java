package com.cydelor.storyart.dynamic;

import android.graphics.Bitmap;

import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.video.VideoInfo;

/** One video of a dynamic template: its clip and the native frame getter opened for it (0 when none). */
public class PlayerItem {
    public VideoInfo videoInfo;
    public long frameGetterHandle;
    private SPImageParam resParam;

    /** Binds the export layer whose picture this video's frames replace. */
    public void bindResParam(SPImageParam param, Compose compose) {
        resParam = param;
    }

    public SPImageParam getResParam() {
        return resParam;
    }

    public void updateFrame(Bitmap frame) {
        if (resParam != null) {
            resParam.imageBitmap = frame;
        }
    }
}
