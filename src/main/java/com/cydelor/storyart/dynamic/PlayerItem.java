package com.cydelor.storyart.dynamic;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.bzmedia.bean.TextureInfo;
import com.cydelor.bzmedia.glutils.BaseProgram;
import com.cydelor.bzmedia.glutils.FrameBufferUtil;
import com.cydelor.bzmedia.widget.BZVideoView2;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.video.VideoInfo;

/**
 * One video of a dynamic template: its clip and the native frame getter opened for it (0 when none). In the collage editor
 * (video/VideoManager) it is also a cell's player view with its GL resources and the crop that the export takes from the clip.
 */
public class PlayerItem {
    public VideoInfo videoInfo;
    /**
     * 0 until a frame getter is opened for this video.
     */
    public long frameGetterHandle;
    private SPImageParam resParam;

    /** Binds the export layer whose picture this video's frames replace. */
    public void bindResParam(SPImageParam param, Compose compose) {
        // Only the layer is kept; the compose is not stored.
        resParam = param;
    }

    public SPImageParam getResParam() {
        return resParam;
    }

    public void updateFrame(Bitmap frame) {
        // Does nothing until a layer is bound; the frame becomes that layer's bitmap.
        if (resParam != null) {
            resParam.imageBitmap = frame;
        }
    }

    public BZVideoView2 view;
    public FrameBufferUtil frameBuffer;
    public BaseProgram program;
    public TextureInfo sourceInfo;
    public TextureInfo outputInfo;
    public long cropTexture;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    public Rect cropRect;

    public PlayerItem() {
    }

    public PlayerItem(BZVideoView2 view, VideoInfo videoInfo) {
        this.view = view;
        this.videoInfo = videoInfo;
    }
}
