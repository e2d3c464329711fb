/*
 * Holds the four views of a preview item layout (a delete area, a lock icon, the preview image and
 * a tag label) so callers reach them without lookups; the subclass supplies each view once, at
 * construction.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemPreviewBinding extends ViewDataBinding {

    protected ItemPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout deleteLayout, ImageView lockImage, ImageView previewImage, TextView tagText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteLayout = deleteLayout;
        this.lockImage = lockImage;
        this.previewImage = previewImage;
        this.tagText = tagText;
    }

    public final FrameLayout deleteLayout;
    public final ImageView lockImage;
    public final ImageView previewImage;
    public final TextView tagText;

}
