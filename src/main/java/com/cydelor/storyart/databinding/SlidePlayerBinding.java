/*
 * Abstract binding base for the slide player layout. It holds final references to an image view,
 * two frame layouts, an AnimTextLayout and a SlidePlayerViewForStory. Each is assigned once from
 * the constructor arguments in the order given, so the subclass decides which looked-up view fills
 * each field.
 */
package com.cydelor.storyart.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.dynamic.AnimTextLayout;
import com.cydelor.storyart.dynamic.SlidePlayerViewForStory;

public abstract class SlidePlayerBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final FrameLayout flVideoPlay;
    public final FrameLayout flImage;
    public final AnimTextLayout animTextLayout;
    public final SlidePlayerViewForStory slidePlayerView;

    protected SlidePlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 ImageView imageView, FrameLayout flVideoPlay, FrameLayout flImage, AnimTextLayout animTextLayout,
                                 SlidePlayerViewForStory slidePlayerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.flVideoPlay = flVideoPlay;
        this.flImage = flImage;
        this.animTextLayout = animTextLayout;
        this.slidePlayerView = slidePlayerView;
    }
}
