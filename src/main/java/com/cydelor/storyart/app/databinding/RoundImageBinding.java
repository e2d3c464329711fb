/*
 * Gives callers direct access to a rounded image view and the image view named coverRect, both
 * fixed at construction by the subclass.
 */
package com.cydelor.storyart.app.databinding;

public abstract class RoundImageBinding extends androidx.databinding.ViewDataBinding {

    public final android.widget.ImageView coverRect;
    public final com.cydelor.storyart.common.view.RoundedImageView roundImage;
    protected RoundImageBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount, android.widget.ImageView coverRect, com.cydelor.storyart.common.view.RoundedImageView roundImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverRect = coverRect;
        this.roundImage = roundImage;
    }

}
