/*
 * Abstract binding base for the animated-text layout: it holds final references to an image view,
 * a frame layout and an AnimTextLayout, each set once from the constructor arguments that a
 * concrete subclass supplies.
 */
package com.cydelor.storyart.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.dynamic.AnimTextLayout;

public abstract class AnimTextBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final FrameLayout flLottieText;
    public final AnimTextLayout animTextLayout;

    protected AnimTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              ImageView imageView, FrameLayout flLottieText, AnimTextLayout animTextLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.flLottieText = flLottieText;
        this.animTextLayout = animTextLayout;
    }
}
