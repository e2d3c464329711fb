/*
 * Abstract binding base for the sticker and logo picker layout. It holds final references to
 * fifteen views: the select-picture image, three rounded picture thumbnails and the blur image
 * row. It also holds five ConstraintLayout picker cells, two root containers for single and multi
 * choice, a label and two plain views. Its one mutable member is logoView, the object that a
 * subclass forwards clicks to.
 */
package com.cydelor.storyart.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.common.view.RoundedImageView;
import com.cydelor.storyart.view.StickerSelectLogoView;

public abstract class StickerSelectBinding extends ViewDataBinding {
    public final ImageView ivSelectPicture;
    public final RoundedImageView ivPictureOne;
    public final RoundedImageView ivPictureTwo;
    public final RoundedImageView ivPictureThree;
    public final LinearLayout layoutBlurImg;
    public final ConstraintLayout layoutSelectPictureOne;
    public final ConstraintLayout layoutAddLogoTwo;
    public final ConstraintLayout layoutSelectPictureThree;
    public final ConstraintLayout layoutSelectPictureTwo;
    public final ConstraintLayout layoutAddLogoOne;
    public final ConstraintLayout rootChooseStickerMulti;
    public final ConstraintLayout rootChooseStickerSingle;
    public final TextView tvChoosePicture;
    public final View viewBg;
    public final View viewLineSticker;

    /**
     * Null until setLogoView is called; it is protected so the concrete binding can read it when
     * it handles clicks.
     */
    protected StickerSelectLogoView logoView;

    /**
     * Arguments are assigned to fields by position, not by view id, so the caller must pass each
     * view in the declared order; for example, the seventh argument becomes layoutAddLogoTwo.
     */
    protected StickerSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   ImageView ivSelectPicture, RoundedImageView ivPictureOne, RoundedImageView ivPictureTwo,
                                   RoundedImageView ivPictureThree, LinearLayout layoutBlurImg,
                                   ConstraintLayout layoutSelectPictureOne, ConstraintLayout layoutAddLogoTwo,
                                   ConstraintLayout layoutSelectPictureThree, ConstraintLayout layoutSelectPictureTwo,
                                   ConstraintLayout layoutAddLogoOne, ConstraintLayout rootChooseStickerMulti,
                                   ConstraintLayout rootChooseStickerSingle, TextView tvChoosePicture, View viewBg,
                                   View viewLineSticker) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivSelectPicture = ivSelectPicture;
        this.ivPictureOne = ivPictureOne;
        this.ivPictureTwo = ivPictureTwo;
        this.ivPictureThree = ivPictureThree;
        this.layoutBlurImg = layoutBlurImg;
        this.layoutSelectPictureOne = layoutSelectPictureOne;
        this.layoutAddLogoTwo = layoutAddLogoTwo;
        this.layoutSelectPictureThree = layoutSelectPictureThree;
        this.layoutSelectPictureTwo = layoutSelectPictureTwo;
        this.layoutAddLogoOne = layoutAddLogoOne;
        this.rootChooseStickerMulti = rootChooseStickerMulti;
        this.rootChooseStickerSingle = rootChooseStickerSingle;
        this.tvChoosePicture = tvChoosePicture;
        this.viewBg = viewBg;
        this.viewLineSticker = viewLineSticker;
    }

    /**
     * Takes the object that receives logo clicks; in StickerSelectLogoBinding, passing null makes
     * later clicks do nothing.
     */
    public abstract void setLogoView(StickerSelectLogoView viewModel);
}
