/*
 * Holds typed references to the editor screen's views: the preview player, play, previous and next
 * buttons, crop controls, download progress, watermark areas and music panel. It also holds the
 * MvEditorViewModel bound to them. setViewModel is left abstract, so a subclass decides how
 * assigning a model schedules view updates. The constructor only stores what it is given; no view
 * is looked up or changed here.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cydelor.mvengine.ProgressView;
import com.cydelor.mvengine.SlidePlayerViewForMv;
import com.cydelor.storyart.app.MvEditorViewModel;
import com.cydelor.storyart.app.mv.MusicPanal;
import com.cydelor.storyart.app.mv.MvSelectPhotoAdjustView;
import com.cydelor.storyart.widget.SimpleRoundProgress;

public abstract class MvEditorBinding extends ViewDataBinding {

  public final TextView changePhotoText;

  public final ImageView cropBackground;

  public final ImageView spacingHeightView;

  public final ImageView spacingWidthView;

  public final TextView cropPhotoText;

  public final LinearLayout cropTwoBtnLayout;

  public final RelativeLayout downloadLoadingLayout;

  public final SimpleRoundProgress downloadProgress;

  public final TextView downloadProgressTip;

  public final ImageView loadingIcon;

  public final FrameLayout contentFrame;

  public final ImageView playButton;

  public final RelativeLayout contentParent;

  public final MvSelectPhotoAdjustView adjustView;

  public final LinearLayout bottomLayout;

  public final ImageView nextButton;

  public final MusicPanal musicPanel;

  public final ImageView prevButton;

  public final ProgressView mvProgressView;

  public final RelativeLayout watermarkLayout;

  public final RelativeLayout watermarkEditorLayout;

  public final ImageView confirmButton;

  public final ImageView statusIcon;

  public final SlidePlayerViewForMv previewView;

  /**
   * Read by the subclass on each binding pass and each click. It stays null until setViewModel
   * assigns it.
   */
  protected MvEditorViewModel viewModel;

  /**
   * Parameters arrive in a different order from the fields (downloadProgressTip first,
   * confirmButton last), so callers must follow this signature exactly. Swapping two arguments of
   * the same type, such as two ImageViews, still compiles but binds the wrong view.
   */
  protected MvEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView downloadProgressTip, ImageView playButton, ImageView nextButton,
      FrameLayout contentFrame, ImageView prevButton, ImageView loadingIcon, ImageView statusIcon,
      LinearLayout bottomLayout, MvSelectPhotoAdjustView adjustView, MusicPanal musicPanel,
      SlidePlayerViewForMv previewView, TextView changePhotoText, ImageView cropBackground,
      ImageView spacingHeightView, ImageView spacingWidthView, TextView cropPhotoText,
      LinearLayout cropTwoBtnLayout, RelativeLayout downloadLoadingLayout,
      SimpleRoundProgress downloadProgress, ProgressView mvProgressView,
      RelativeLayout watermarkEditorLayout, RelativeLayout contentParent,
      RelativeLayout watermarkLayout, ImageView confirmButton) {
    // _localFieldCount tells the base class how many observable slots the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.changePhotoText = changePhotoText;
    this.cropBackground = cropBackground;
    this.spacingHeightView = spacingHeightView;
    this.spacingWidthView = spacingWidthView;
    this.cropPhotoText = cropPhotoText;
    this.cropTwoBtnLayout = cropTwoBtnLayout;
    this.downloadLoadingLayout = downloadLoadingLayout;
    this.downloadProgress = downloadProgress;
    this.downloadProgressTip = downloadProgressTip;
    this.loadingIcon = loadingIcon;
    this.contentFrame = contentFrame;
    this.playButton = playButton;
    this.contentParent = contentParent;
    this.adjustView = adjustView;
    this.bottomLayout = bottomLayout;
    this.nextButton = nextButton;
    this.musicPanel = musicPanel;
    this.prevButton = prevButton;
    this.mvProgressView = mvProgressView;
    this.watermarkLayout = watermarkLayout;
    this.watermarkEditorLayout = watermarkEditorLayout;
    this.confirmButton = confirmButton;
    this.statusIcon = statusIcon;
    this.previewView = previewView;
  }

  /**
   * The signature accepts null. The implementing binding stores the model and decides which views
   * refresh.
   */
  public abstract void setViewModel(MvEditorViewModel viewModel);

}
