/*
 * Binds an MvEditorViewModel to the editor screen through four LiveData values: clickable, status,
 * showMask and progressIndex. These decide whether five controls take taps, the status icon's
 * visibility, and what bindShowMask and bindProgressIndex receive for the confirm and next
 * buttons. Changes set bits in mDirtyFlags and request a rebind. executeBindings snapshots the
 * bits, re-reads only the affected LiveData and updates only the views tied to them. Taps on play,
 * previous, next, preview and confirm reach onClick with source ids 1 to 5, which forward to the
 * matching view model method.
 */
package com.cydelor.storyart.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cydelor.mvengine.ProgressView;
import com.cydelor.mvengine.SlidePlayerViewForMv;
import com.cydelor.storyart.app.MvEditorViewModel;
import com.cydelor.storyart.app.mv.MusicPanal;
import com.cydelor.storyart.app.mv.MvSelectPhotoAdjustView;
import com.cydelor.storyart.app.vm.BindingConverters;
import com.cydelor.storyart.app.vm.Status;
import com.cydelor.storyart.widget.SimpleRoundProgress;

import instagramstory.maker.unfold.R;

public class MvEditorBindingImpl extends MvEditorBinding implements com.cydelor.storyart.app.click.MusicClickListener.ClickHandler {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Views reached only by resource id. Each value is that view's slot, 7 to 24, in the array from
   * mapBindings; the root is at 0 and the six views carrying bindings are at 1 to 6.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.layout_bottom, 7);
    sViewsWithIds.put(R.id.layout_image_adjust, 8);
    sViewsWithIds.put(R.id.rl_content_parent, 9);
    sViewsWithIds.put(R.id.fl_content, 10);
    sViewsWithIds.put(R.id.mv_progress_view, 11);
    sViewsWithIds.put(R.id.rl_watermark, 12);
    sViewsWithIds.put(R.id.mv_watermark_editor_rl, 13);
    sViewsWithIds.put(R.id.music_panel_mg, 14);
    sViewsWithIds.put(R.id.iv_nloading, 15);
    sViewsWithIds.put(R.id.mv_download_loading_rl, 16);
    sViewsWithIds.put(R.id.mv_download_progrss_view, 17);
    sViewsWithIds.put(R.id.download_progress_tip, 18);
    sViewsWithIds.put(R.id.mv_crop_black_bg, 19);
    sViewsWithIds.put(R.id.mv_crop_btn_spacing_height, 20);
    sViewsWithIds.put(R.id.mv_crop_btn_spacing_width, 21);
    sViewsWithIds.put(R.id.mv_crop_two_btn_layout, 22);
    sViewsWithIds.put(R.id.mv_change_photo_btn, 23);
    sViewsWithIds.put(R.id.mv_crop_photo_btn, 24);
  }

  /**
   * Source id 4, attached to previewView and routed to onPreviewClick.
   */
  private final View.OnClickListener mCallback4;
  /**
   * Source id 5, attached to confirmButton and routed to onConfirmClick.
   */
  private final View.OnClickListener mCallback5;
  /**
   * Source id 2, attached to prevButton and routed to onPrevClick.
   */
  private final View.OnClickListener mCallback2;
  /**
   * Source id 3, attached to nextButton and routed to onNextClick.
   */
  private final View.OnClickListener mCallback3;
  /**
   * Source id 1, attached to playButton and routed to onPlayClick.
   */
  private final View.OnClickListener mCallback1;
  // views
  private final RelativeLayout rootLayout;
  // OBJECT DIRTY FLAGS
  // bits 0-3: observed live data, bit 4: view model, bit 5: full rebind
  private long mDirtyFlags = -1L;

  public MvEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }

  private MvEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There are 4 observable slots: 0 clickable, 1 status, 2 showMask, 3 progressIndex. Each cast
    // must line up with the base constructor's own parameter order; for example, the second
    // argument, bindings[1], becomes playButton.
    super(bindingComponent, root, 4
        , (TextView) bindings[18]
        , (ImageView) bindings[1]
        , (ImageView) bindings[3]
        , (FrameLayout) bindings[10]
        , (ImageView) bindings[2]
        , (ImageView) bindings[15]
        , (ImageView) bindings[5]
        , (LinearLayout) bindings[7]
        , (MvSelectPhotoAdjustView) bindings[8]
        , (MusicPanal) bindings[14]
        , (SlidePlayerViewForMv) bindings[4]
        , (TextView) bindings[23]
        , (ImageView) bindings[19]
        , (ImageView) bindings[20]
        , (ImageView) bindings[21]
        , (TextView) bindings[24]
        , (LinearLayout) bindings[22]
        , (RelativeLayout) bindings[16]
        , (SimpleRoundProgress) bindings[17]
        , (ProgressView) bindings[11]
        , (RelativeLayout) bindings[13]
        , (RelativeLayout) bindings[9]
        , (RelativeLayout) bindings[12]
        , (ImageView) bindings[6]
    );
    // Only the views carrying bindings (slots 0 to 6) get their tags cleared; the id-mapped views
    // are left as they are.
    this.playButton.setTag(null);
    this.nextButton.setTag(null);
    this.prevButton.setTag(null);
    this.statusIcon.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.previewView.setTag(null);
    this.confirmButton.setTag(null);
    setRootTag(root);
    // listeners
    mCallback4 = new com.cydelor.storyart.app.click.MusicClickListener(this, 4);
    // The second argument is the id onClick switches on: 1 play, 2 prev, 3 next, 4 preview, 5
    // confirm.
    mCallback5 = new com.cydelor.storyart.app.click.MusicClickListener(this, 5);
    mCallback2 = new com.cydelor.storyart.app.click.MusicClickListener(this, 2);
    mCallback1 = new com.cydelor.storyart.app.click.MusicClickListener(this, 1);
    mCallback3 = new com.cydelor.storyart.app.click.MusicClickListener(this, 3);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      // Bit 5 alone satisfies every mask in executeBindings, so one full pass reads all four
      // LiveData and updates every bound view.
      mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots match the updateLiveDataRegistration calls: 0 getClickable, 1 getStatus, 2
    // getShowMask, 3 getProgressIndex. A true return makes the base class schedule a rebind.
    switch (localFieldId) {
      case 0: {
        return onChangeFlagFour((MutableLiveData<Boolean>) object, fieldId);
      }
      case 1: {
        return onChangeStatus((MutableLiveData<Status>) object, fieldId);
      }
      case 2: {
        return onChangeShowMask((MutableLiveData<Boolean>) object, fieldId);
      }
      case 3: {
        return onChangeProgressIndex((MutableLiveData<Integer>) object, fieldId);
      }
    }
    return false;
  }

  // field id 0 means the observed value itself changed
  private boolean onChangeFlagFour(MutableLiveData<Boolean> ViewModelOriginSourceSample, int fieldId) {
    // Bit 0 passes only mask 0x31, so the next pass re-reads clickable and re-applies the five
    // click listeners and nothing else. Likewise bit 1 updates only the status icon, bit 2 only
    // confirmButton's mask, and bit 3 only nextButton's progress index.
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeStatus(MutableLiveData<Status> ViewModelStatus, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeShowMask(MutableLiveData<Boolean> ViewModelShowMask, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeProgressIndex(MutableLiveData<Integer> ViewModelProgressIndex,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // 6 is the id this binding accepts for its model, the same id setViewModel announces. Other
    // ids return false and are left to the caller.
    if (variableId != 6) {
      return false;
    }
    setViewModel((MvEditorViewModel) variable);
    return true;
  }

  @Override
  public void setViewModel(MvEditorViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized (this) {
      // Bit 4 sits in all four masks, so the next pass re-reads and re-registers every LiveData
      // from the new model. A null model makes them all fall back to false, null or 0.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Taking and clearing the flags together under the lock means a change landing mid-pass sets
      // new bits and gets its own pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MvEditorViewModel viewModel = this.viewModel;
    int viewModelProgressIndexInt;
    Status viewModelStatusValue;
    boolean viewModelClickableBoolean;
    boolean viewModelShowMaskBoolean;

    if ((dirtyFlags & 0x3fL) != 0) {
      if ((dirtyFlags & 0x31L) != 0) {
        // read viewModel.clickable
        LiveData viewModelClickable = viewModel != null ? viewModel.getClickable() : null;
        updateLiveDataRegistration(0, viewModelClickable);
        // A null model, LiveData or value unboxes to false, which leaves all five controls not
        // clickable.
        viewModelClickableBoolean = ViewDataBinding.safeUnbox(
            viewModelClickable != null ? (Boolean) viewModelClickable.getValue() : null);
      } else {
        viewModelClickableBoolean = false;
      }
      if ((dirtyFlags & 0x32L) != 0) {
        // read viewModel.status
        LiveData viewModelStatus = viewModel != null ? viewModel.getStatus() : null;
        updateLiveDataRegistration(1, viewModelStatus);
        if (viewModelStatus != null) {
          viewModelStatusValue = (Status) viewModelStatus.getValue();
        } else {
          viewModelStatusValue = null;
        }
      } else {
        viewModelStatusValue = null;
      }
      if ((dirtyFlags & 0x34L) != 0) {
        // read viewModel.showMask
        LiveData viewModelShowMask = viewModel != null ? viewModel.getShowMask() : null;
        updateLiveDataRegistration(2, viewModelShowMask);
        viewModelShowMaskBoolean = ViewDataBinding.safeUnbox(
            viewModelShowMask != null ? (Boolean) viewModelShowMask.getValue() : null);
      } else {
        viewModelShowMaskBoolean = false;
      }
      if ((dirtyFlags & 0x38L) != 0) {
        // read viewModel.progressIndex
        LiveData viewModelProgressIndex = viewModel != null ? viewModel.getProgressIndex() : null;
        updateLiveDataRegistration(3, viewModelProgressIndex);
        viewModelProgressIndexInt = ViewDataBinding.safeUnbox(
            viewModelProgressIndex != null ? (Integer) viewModelProgressIndex.getValue() : null);
      } else {
        viewModelProgressIndexInt = 0;
      }
    } else {
      viewModelProgressIndexInt = 0;
      viewModelShowMaskBoolean = false;
      viewModelClickableBoolean = false;
      viewModelStatusValue = null;
    }
    // setOnClick sets each listener and the view's clickable state together. When clickable is
    // false, the listeners stay attached but the views are marked not clickable.
    if ((dirtyFlags & 0x31L) != 0) {
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.playButton, mCallback1, viewModelClickableBoolean);
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.nextButton, mCallback3, viewModelClickableBoolean);
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.prevButton, mCallback2, viewModelClickableBoolean);
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.previewView, mCallback4, viewModelClickableBoolean);
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.confirmButton, mCallback5, viewModelClickableBoolean);
    }
    // Each update is gated by the same mask as the read of its value, so defaults from the else
    // branches never reach a view.
    if ((dirtyFlags & 0x38L) != 0) {
      MvEditorViewModel.MvBindingAdapter.bindProgressIndex(this.nextButton, viewModelProgressIndexInt);
    }
    if ((dirtyFlags & 0x32L) != 0) {
      this.statusIcon.setVisibility(BindingConverters.visibilityOfStatus(viewModelStatusValue));
    }
    if ((dirtyFlags & 0x34L) != 0) {
      MvEditorViewModel.MvBindingAdapter.bindShowMask(this.confirmButton, viewModelShowMaskBoolean);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg) {
    // localize variables for thread safety
    // viewModel
    MvEditorViewModel viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // sourceId comes from the MusicClickListener id. Each case re-reads this.viewModel and skips
    // the call when it is null, and ids outside 1 to 5 do nothing.
    switch (sourceId) {
      case 1: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onPlayClick();
        }
        break;
      }
      case 2: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onPrevClick();
        }
        break;
      }
      case 3: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onNextClick();
        }
        break;
      }
      case 4: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onPreviewClick();
        }
        break;
      }
      case 5: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onConfirmClick();
        }
        break;
      }
    }
  }
}
