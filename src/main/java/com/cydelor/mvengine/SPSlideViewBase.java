package com.cydelor.mvengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayersdk.audio.SlidePlayerEngine;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.storyart.common.bean.ex.Config;
import com.cydelor.slideplayersdk.view.SPSlideView;

import java.util.List;

/**
 * The player controls the app's slide views offer on top of SPSlideView.
 */
public abstract class SPSlideViewBase extends SPSlideView {

    public SPSlideViewBase(Context context) {
        super(context);
    }

    public SPSlideViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean isPlaying();

    public abstract void setConfig(Config config);

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void reStart();

    public abstract void stop();

    public abstract void destroy();

    public abstract void updateMusic(String musicPath);

    public abstract void replaceRes(SPResParam resParam);

    public abstract void replaceRes(List<SPResParam> resParams);

    public abstract void setDataSource(String dataSource);

    public abstract void export(String path, Bitmap watermark, SlidePlayerEngine.ExportListener listener);

    /**
     * Does nothing unless a subclass overrides it. Only the ExportListener overload must be given
     * by every subclass.
     */
    public void export(String path, Bitmap watermark, SlidePlayerEngine.Listener listener) {
    }

    /** The image's upright file and the crop that fits it to the slot. */
    protected SPImageParam buildImageParam(SlideImageInfo info) {
        // Uses the view's own Context and passes no third argument; subclasses may override to
        // build the param differently.
        return SlidePlayerView.createImageParam(getContext(), info, null);
    }

    public void k() {
    }
}
