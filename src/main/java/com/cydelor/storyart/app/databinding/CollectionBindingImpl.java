/*
 * Binds a CollectionViewModel to the collection screen: four LiveData values (tab index, title,
 * selected index, editable) drive the indicator, the title, button visibility and click wiring.
 * Setting the model or a LiveData change sets bits in mDirtyFlags and requests a rebind.
 * executeBindings then snapshots and clears those bits and refreshes only the views whose bits are
 * set. Taps arrive through four MusicClickListener instances, each carrying a source id that
 * onClick maps back to a view model call.
 */
package com.cydelor.storyart.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.app.vm.BindingConverters;
import com.cydelor.storyart.app.vm.CollectionViewModel;
import com.cydelor.storyart.app.vm.LoadingCallback;

import instagramstory.maker.unfold.R;

public class CollectionBindingImpl extends CollectionBinding implements com.cydelor.storyart.app.click.MusicClickListener.ClickHandler {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Views reached only by resource id. Each value is that view's slot in the array built by
   * mapBindings.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.radio_tab_view, 7);
    sViewsWithIds.put(R.id.top_layout, 8);
    sViewsWithIds.put(R.id.collection_resource_viewpager, 9);
  }

  /**
   * Source id 4, attached to indicatorText and routed to onIndicatorClick.
   */
  private final View.OnClickListener mCallback9;
  /**
   * Source id 2, attached to moreButton; it calls setEditable(true).
   */
  private final View.OnClickListener mCallback10;
  private final LinearLayout mboundView5;
  /**
   * Source id 3, attached to deselectText; it calls setEditable(false).
   */
  private final View.OnClickListener mCallback11;
  /**
   * Source id 1, attached to backButton; it reaches the model's LoadingCallback.
   */
  private final View.OnClickListener mCallback8;
  // views
  private final RelativeLayout layoutRoot;
  // OBJECT DIRTY FLAGS
  // bits 0-3: observed live data, bit 4: view model, bit 5: full rebind
  private long mDirtyFlags = -1L;

  public CollectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Ten slots: the root at 0, views carrying bindings at 1 to 6, and the three id-mapped views
    // at 7 to 9.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private CollectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Passes 4 observable slots (0 tab index, 1 title, 2 selected index, 3 editable) and hands
    // views to the base by array index. For example, bindings[6] becomes indicatorText and
    // bindings[2] becomes titleText.
    super(bindingComponent, root, 4
        , (TextView) bindings[6]
        , (ViewPager) bindings[9]
        , (TextView) bindings[4]
        , (View) bindings[7]
        , (ImageView) bindings[1]
        , (ImageView) bindings[3]
        , (RelativeLayout) bindings[8]
        , (TextView) bindings[2]
    );
    this.indicatorText.setTag(null);
    this.titleText.setTag(null);
    this.layoutRoot = (RelativeLayout) bindings[0];
    this.layoutRoot.setTag(null);
    this.mboundView5 = (LinearLayout) bindings[5];
    this.mboundView5.setTag(null);
    this.deselectText.setTag(null);
    this.backButton.setTag(null);
    this.moreButton.setTag(null);
    setRootTag(root);
    // listeners
    mCallback9 = new com.cydelor.storyart.app.click.MusicClickListener(this, 4);
    // The second argument is the source id that comes back to onClick. The ids, not the field
    // names, decide which view model call runs.
    mCallback10 = new com.cydelor.storyart.app.click.MusicClickListener(this, 2);
    mCallback11 = new com.cydelor.storyart.app.click.MusicClickListener(this, 3);
    mCallback8 = new com.cydelor.storyart.app.click.MusicClickListener(this, 1);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs, because bit 5 alone is enough. Every mask tested in
      // executeBindings contains it (0x20 & 0x31 = 0x20), so one pass refreshes all views and also
      // attaches the three plain click listeners.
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
    // localFieldId is the slot given to updateLiveDataRegistration. Returning true makes the base
    // class schedule a rebind; false ignores the event.
    switch (localFieldId) {
      case 0: {
        return onChangeTabIndex((MutableLiveData<Integer>) object, fieldId);
      }
      case 1: {
        return onChangeTitle((MutableLiveData<String>) object, fieldId);
      }
      case 2: {
        return onChangeSelectedIndex((MutableLiveData<Integer>) object, fieldId);
      }
      case 3: {
        return onChangeEditable((MutableLiveData<Boolean>) object, fieldId);
      }
    }
    return false;
  }

  // field id 0 means the observed value itself changed
  private boolean onChangeTabIndex(MutableLiveData<Integer> ViewModelTabIndex, int fieldId) {
    // Only field id 0 counts. Bit 0 then passes mask 0x31 but fails 0x32, 0x34 and 0x38, so the
    // next pass re-reads the tab index alone.
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeSelectedIndex(MutableLiveData<Integer> ViewModelSelectedIndex,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeEditable(MutableLiveData<Boolean> ViewModelEditable, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeTitle(MutableLiveData<String> ViewModelTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // 5 is the id this binding accepts for its model, the same id setViewModel announces. Any
    // other id returns false, so the caller knows it was not consumed.
    if (5 == variableId) {
      setViewModel((CollectionViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(CollectionViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized (this) {
      // Bit 4 sits in every LiveData mask, so the next pass re-reads and re-registers all four
      // values from the new model. A null model makes them fall back to 0, null or false.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Taking and clearing the flags together under the lock means a change that lands during
      // this pass sets fresh bits and gets its own pass rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    CollectionViewModel viewModel = this.viewModel;
    int viewModelTabIndexInt;
    boolean viewModelTabIndexClickable;
    int viewModelSelectedIndexInt;
    boolean viewModelNotEditable;
    String viewModelTitleValue;
    boolean viewModelEditableBoolean;

    if ((dirtyFlags & 0x3fL) != 0) {
      if ((dirtyFlags & 0x31L) != 0) {
        // read viewModel.tabIndex
        LiveData viewModelTabIndex = viewModel != null ? viewModel.getTabIndex() : null;
        updateLiveDataRegistration(0, viewModelTabIndex);
        // safeUnbox turns a null model, null LiveData or null value into 0, so a missing tab index
        // binds as 0.
        viewModelTabIndexInt = ViewDataBinding.safeUnbox(
            viewModelTabIndex != null ? (Integer) viewModelTabIndex.getValue() : null);
        viewModelTabIndexClickable = BindingConverters.clickableOf(viewModelTabIndexInt);
      } else {
        // Each view update below checks the same mask as the read that produced its value, so
        // these defaults never reach a view.
        viewModelTabIndexInt = 0;
        viewModelTabIndexClickable = false;
      }
      if ((dirtyFlags & 0x32L) != 0) {
        // read viewModel.title
        LiveData viewModelTitle = viewModel != null ? viewModel.getTitle() : null;
        updateLiveDataRegistration(1, viewModelTitle);
        if (viewModelTitle != null) {
          viewModelTitleValue = (String) viewModelTitle.getValue();
        } else {
          viewModelTitleValue = null;
        }
      } else {
        viewModelTitleValue = null;
      }
      if ((dirtyFlags & 0x34L) != 0) {
        // read viewModel.selectedIndex
        LiveData viewModelSelectedIndex = viewModel != null ? viewModel.getSelectedIndex() : null;
        updateLiveDataRegistration(2, viewModelSelectedIndex);
        viewModelSelectedIndexInt = ViewDataBinding.safeUnbox(
            viewModelSelectedIndex != null ? (Integer) viewModelSelectedIndex.getValue() : null);
      } else {
        viewModelSelectedIndexInt = 0;
      }
      if ((dirtyFlags & 0x38L) != 0) {
        // read viewModel.editable
        LiveData viewModelEditable = viewModel != null ? viewModel.getEditable() : null;
        updateLiveDataRegistration(3, viewModelEditable);
        viewModelEditableBoolean = ViewDataBinding.safeUnbox(
            viewModelEditable != null ? (Boolean) viewModelEditable.getValue() : null);
        // A null editable value reads as false. viewModelNotEditable is then true, and that true
        // flag drives the back, more and title group.
        viewModelNotEditable = ViewDataBinding.safeUnbox(!viewModelEditableBoolean);
      } else {
        viewModelEditableBoolean = false;
        viewModelNotEditable = false;
      }
    } else {
      viewModelTabIndexInt = 0;
      viewModelTabIndexClickable = false;
      viewModelSelectedIndexInt = 0;
      viewModelEditableBoolean = false;
      viewModelTitleValue = null;
      viewModelNotEditable = false;
    }
    // The two groups take opposite flags. indicatorText and deselectText follow editable, while
    // backButton, moreButton and titleText follow its negation. moreButton (setEditable(true)) and
    // deselectText (setEditable(false)) therefore switch between them.
    if ((dirtyFlags & 0x38L) != 0) {
      this.indicatorText.setVisibility(BindingConverters.visibilityOf(viewModelEditableBoolean));
      this.deselectText.setVisibility(BindingConverters.visibilityOf(viewModelEditableBoolean));
      this.backButton.setVisibility(BindingConverters.visibilityOf(viewModelNotEditable));
      this.moreButton.setVisibility(BindingConverters.visibilityOf(viewModelNotEditable));
      this.titleText.setVisibility(BindingConverters.visibilityOf(viewModelNotEditable));
    }
    if ((dirtyFlags & 0x31L) != 0) {
      // the binding adapter is invoked through a typed null reference
      ((CollectionViewModel.CollectionBindingAdapter) null).bindTabIndex(this.indicatorText, viewModelTabIndexInt);
      // setOnClick attaches mCallback9 and sets indicatorText's clickable state from clickableOf
      // in one call.
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.indicatorText, mCallback9, viewModelTabIndexClickable);
    }
    // Only a full rebind (bit 5) attaches these three listeners; setViewModel alone does not. They
    // read this.viewModel at click time, so they follow a replaced model.
    if ((dirtyFlags & 0x20L) != 0) {
      this.deselectText.setOnClickListener(mCallback11);
      this.backButton.setOnClickListener(mCallback8);
      this.moreButton.setOnClickListener(mCallback10);
    }
    if ((dirtyFlags & 0x34L) != 0) {
      ((CollectionViewModel.CollectionBindingAdapter) null).bindSelectedIndex(this.moreButton, viewModelSelectedIndexInt);
    }
    if ((dirtyFlags & 0x32L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleValue);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg) {
    // localize variables for thread safety
    // viewModel
    CollectionViewModel viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel.getLoadingCallback()
    LoadingCallback viewModelLoadingCallback = null;
    // viewModel.getLoadingCallback() != null
    boolean viewModelLoadingCallbackJavaLangObjectNull = false;


    // sourceId is the id given to the MusicClickListener. Each case re-reads this.viewModel and
    // does nothing when it is null, and an unknown id does nothing.
    switch (sourceId) {
      case 1: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          // viewModel.getLoadingCallback()
          viewModelLoadingCallback = viewModel.getLoadingCallback();
          // viewModel.getLoadingCallback() != null
          viewModelLoadingCallbackJavaLangObjectNull = (viewModelLoadingCallback) != (null);
          // The back tap only calls onLoadingHide, and only when both the model and its
          // LoadingCallback are set.
          if (viewModelLoadingCallbackJavaLangObjectNull) {


            viewModelLoadingCallback.onLoadingHide();
          }
        }
        break;
      }
      case 2: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.setEditable(true);
        }
        break;
      }
      case 3: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.setEditable(false);
        }
        break;
      }
      case 4: {
        // viewModel
        viewModel = this.viewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onIndicatorClick();
        }
        break;
      }
    }
  }
}
