/*
 * Holds typed references to the filter screen's views: the filter list, photo and render layouts,
 * undo, redo, close and confirm buttons, a progress seek bar and title texts. It also holds two
 * Boolean LiveData variables, visible and playing. Both setters are abstract, so a subclass
 * decides how assigning a LiveData schedules view updates. The constructor only stores the views
 * it is given.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.cydelor.storyart.app.mv.MvFilterListView;
import com.cydelor.storyart.app.mv.MvFilterPhotoLayout;
import com.cydelor.storyart.app.mv.MvFilterRenderLayout;
import com.cydelor.storyart.app.mv.MvTmpRenderLayout;
import com.cydelor.storyart.video.VideoProgressSeekBar;

public abstract class MvFilterBinding extends ViewDataBinding {

  public final ConstraintLayout filterContainer;

  public final ImageView closeButton;

  public final ImageView confirmButton;

  public final ConstraintLayout photoContainer;

  public final ImageView undoButton;

  public final ImageView redoButton;

  public final MvFilterListView filterList;

  public final MvFilterPhotoLayout photoFilterLayout;

  public final ConstraintLayout bottomContainer;

  public final VideoProgressSeekBar progressSeekBar;

  public final MvFilterRenderLayout filterRenderLayout;

  public final TextView titleText;

  public final TextView subtitleText;

  public final View divider;

  public final MvTmpRenderLayout tmpRenderLayout;

  /**
   * Assigned through setVisible; null until then.
   */
  protected LiveData<Boolean> visibleLiveData;

  /**
   * Assigned through setPlaying; null until then.
   */
  protected LiveData<Boolean> playingLiveData;

  /**
   * Parameter order differs from the fields (tmpRenderLayout comes before bottomContainer, and
   * divider is last). Many arguments share a type, so a mismatched call still compiles but binds
   * the wrong view.
   */
  protected MvFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout filterContainer, ImageView closeButton, ImageView confirmButton,
      ConstraintLayout photoContainer, ImageView undoButton, ImageView redoButton,
      MvFilterListView filterList, MvFilterPhotoLayout photoFilterLayout,
      VideoProgressSeekBar progressSeekBar, MvFilterRenderLayout filterRenderLayout,
      MvTmpRenderLayout tmpRenderLayout, ConstraintLayout bottomContainer, TextView titleText,
      TextView subtitleText, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterContainer = filterContainer;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.photoContainer = photoContainer;
    this.undoButton = undoButton;
    this.redoButton = redoButton;
    this.filterList = filterList;
    this.photoFilterLayout = photoFilterLayout;
    this.bottomContainer = bottomContainer;
    this.progressSeekBar = progressSeekBar;
    this.filterRenderLayout = filterRenderLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.divider = divider;
    this.tmpRenderLayout = tmpRenderLayout;
  }

  /**
   * Takes the LiveData itself rather than a Boolean, so the binding can follow later value changes
   * instead of a single snapshot.
   */
  public abstract void setVisible(LiveData<Boolean> visible);

  public abstract void setPlaying(LiveData<Boolean> playing);

}
