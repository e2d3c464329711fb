/*
 * Drives two views of the filter editing screen from two LiveData booleans: a visible flag picks
 * the confirm button's drawable, and a playing flag enables or disables the undo button. Setting
 * either LiveData, or a change in its value, marks that LiveData's own dirty bit and asks for a
 * rebind; executeBindings then reads only the values whose bit, or the full-rebind bit, is set.
 * The two LiveData instances are registered as local fields 0 and 1, which is how onFieldChange
 * learns of value changes.
 */
package com.cydelor.storyart.app.databinding;

import androidx.lifecycle.LiveData;

public class MvFilterBindingImpl extends MvFilterBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views reached by id occupy slots 3 to 15; slots 1 and 2 hold the two tagged ImageViews and
     * slot 0 the root, 16 slots in all.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.top_layout, 3);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.filter_edit_back_view, 4);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.tv_title, 5);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.filter_layout, 6);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.bottom_layout, 7);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.mv_filter_list_view, 8);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.view_line, 9);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.tv_apply_all, 10);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.mv_filter_seekbar, 11);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.mv_filter_photo_layout, 12);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.tmp_render_layout, 13);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.render_layout, 14);
        sViewsWithIds.put(instagramstory.maker.unfold.R.id.iv_nloading, 15);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;

    public MvFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                               android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private MvFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root,
                                Object[] bindings) {
        // The 2 reserves two observable slots, used by the LiveData registrations in setVisible
        // and setPlaying.
        super(bindingComponent, root, 2
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[15]
                , (com.cydelor.storyart.app.mv.MvFilterListView) bindings[8]
                , (com.cydelor.storyart.app.mv.MvFilterPhotoLayout) bindings[12]
                , (com.cydelor.storyart.video.VideoProgressSeekBar) bindings[11]
                , (com.cydelor.storyart.app.mv.MvFilterRenderLayout) bindings[14]
                , (com.cydelor.storyart.app.mv.MvTmpRenderLayout) bindings[13]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[5]
                , (android.view.View) bindings[9]
        );
        // The two button tags are cleared once mapBindings has located them.
        this.confirmButton.setTag(null);
        this.undoButton.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 2 sets the visible flag and id 1 the playing flag; any other id returns
        // false.
        if (variableId == 2) {
            setVisible((LiveData<Boolean>) variable);
        } else if (variableId == 1) {
            setPlaying((LiveData<Boolean>) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setVisible(LiveData<Boolean> Visible) {
        // Registering under local field 0 replaces any earlier observer, so a value change on the
        // new LiveData reaches onFieldChange case 0.
        updateLiveDataRegistration(0, Visible);
        this.visibleLiveData = Visible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setPlaying(LiveData<Boolean> Playing) {
        // Local field 1 ties this LiveData to onFieldChange case 1.
        updateLiveDataRegistration(1, Playing);
        this.playingLiveData = Playing;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces, not ORs, the flags: 0x4 matches both the 0x5 and 0x6 masks in
            // executeBindings, so the next rebind refreshes both the drawable and the undo state.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the visible LiveData and 1 the playing LiveData, following the
        // registration ids in setVisible and setPlaying; returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onConfirmLockedChanged((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onApplyAllChanged((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onConfirmLockedChanged(LiveData<Boolean> visibleLiveData, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks bit 0x1 for the visible value; other ids return false and
            // change nothing.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onApplyAllChanged(LiveData<Boolean> playingLiveData, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks bit 0x2 for the playing value.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving during this pass sets
            // fresh bits and is handled by the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // dirty bits: 0x1 visible data, 0x2 playing data, 0x4 full rebind
        androidx.lifecycle.LiveData<Boolean> visibleLiveData = this.visibleLiveData;
        androidx.lifecycle.LiveData<Boolean> playingLiveData = this.playingLiveData;
        java.lang.Boolean visibleLiveDataGetValue = null;
        boolean visibleLiveDataGetValueBoolean = false;
        java.lang.Boolean playingLiveDataGetValue = null;
        android.graphics.drawable.Drawable confirmButtonContextGetDrawableConfirmButtonGetContext = null;
        boolean playingLiveDataGetValueBoolean = false;

        // Mask 0x5 is the visible bit or the full-rebind bit; for example, after only setPlaying
        // the flags are 0x2, and 0x2 & 0x5 is 0, so the drawable is neither recomputed nor
        // reapplied.
        if ((dirtyFlags & 0x5L) != 0) {



                if (visibleLiveData != null) {
                    visibleLiveDataGetValue = visibleLiveData.getValue();
                }


                // safeUnbox turns a null LiveData or a null value into false, which selects
                // edit_confirm_selector; only true selects the locked selector.
                visibleLiveDataGetValueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(visibleLiveDataGetValue);
            if((dirtyFlags & 0x5L) != 0) {
                if(visibleLiveDataGetValueBoolean) {
                        dirtyFlags |= 0x10L;
                } else {
                        dirtyFlags |= 0x8L;
                }
            }


                confirmButtonContextGetDrawableConfirmButtonGetContext = ((visibleLiveDataGetValueBoolean) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(this.confirmButton.getContext(), instagramstory.maker.unfold.R.drawable.adedit_top_confirm_locked_selector)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(this.confirmButton.getContext(), instagramstory.maker.unfold.R.drawable.edit_confirm_selector)));
        }
        // Mask 0x6 is the playing bit or full rebind; with flags 0x1 from setVisible, this block
        // and the undo update are skipped.
        if ((dirtyFlags & 0x6L) != 0) {



                if (playingLiveData != null) {
                    playingLiveDataGetValue = playingLiveData.getValue();
                }


                playingLiveDataGetValueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(playingLiveDataGetValue);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.confirmButton, confirmButtonContextGetDrawableConfirmButtonGetContext);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A missing playing value arrives here as false.
            com.cydelor.storyart.app.MvEditorViewModel.MvBindingAdapter.setPlayingEnabled(this.undoButton, playingLiveDataGetValueBoolean);
        }
    }
}
