/*
 * Concrete sticker picker binding that routes clicks on five views to a StickerSelectLogoView. The
 * constructor gets a sixteen-slot array from mapBindings and forwards the views to
 * StickerSelectBinding. It also creates five ClickListener objects, each holding this binding and
 * an index from 1 to 5. The first executeBindings pass after invalidateAll attaches those
 * listeners. At click time, onItemClick maps the index to addLogoWidgetClick or
 * selectLogoWidgetClick on whatever logoView is then set. setLogoView and setVariable only swap
 * that target and schedule a rebind, so the listeners stay in place.
 */
package com.cydelor.storyart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.BR;
import com.cydelor.storyart.R;
import com.cydelor.storyart.ui.listener.ClickListener;
import com.cydelor.storyart.view.StickerSelectLogoView;

public class StickerSelectLogoBinding extends StickerSelectBinding implements ClickListener.ItemClickCallback{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.root_choose_sticker_single, 6);
        sViewsWithIds.put(R.id.tv_choose_picture, 7);
        sViewsWithIds.put(R.id.root_choose_sticker_multi, 8);
        sViewsWithIds.put(R.id.view_bg, 9);
        sViewsWithIds.put(R.id.iv_select_picture, 10);
        sViewsWithIds.put(R.id.view_line_sticker, 11);
        sViewsWithIds.put(R.id.layout_blur_img, 12);
        sViewsWithIds.put(R.id.layout_select_picture_one, 13);
        sViewsWithIds.put(R.id.layout_select_picture_two, 14);
        sViewsWithIds.put(R.id.layout_select_picture_three, 15);
    }
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener clickListener1;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener5;
    /**
     * Bit 0x1 means logoView changed and bit 0x2 means a full rebind; -1 has every bit set until
     * the constructor's invalidateAll replaces it with 2.
     */
    private long dirtyFlags = -1;

    // OnClickListener Listeners.
    @Override
    public final void onItemClick(int index, View view) {
        // Indices 1 and 2 both lead to the add-logo action, and 3 to 5 select logos 1 to 3; for
        // example, picture two's listener carries index 4, which calls selectLogoWidgetClick(2).
        // An unknown index, or a null logoView, does nothing.
        switch (index) {
            case 1: {
                if (this.logoView != null) {
                    this.logoView.addLogoWidgetClick();
                }
                break;
            }
            case 2: {
                if (this.logoView != null) {
                    this.logoView.addLogoWidgetClick();
                }
                break;
            }
            case 3: {
                if (this.logoView != null) {
                    this.logoView.selectLogoWidgetClick(1);
                }
                break;
            }
            case 4: {
                if (this.logoView != null) {
                    this.logoView.selectLogoWidgetClick(2);
                }
                break;
            }
            case 5: {
                if (this.logoView != null) {
                    this.logoView.selectLogoWidgetClick(3);
                }
                break;
            }
        }
    }

    public StickerSelectLogoBinding(DataBindingComponent bindingComponent,
                                    View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * Slots 1 to 5 are not in sViewsWithIds; they are the five clickable views, and besides the
     * root they are the only views whose tags are cleared below.
     */
    private StickerSelectLogoBinding(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are not in slot order. The pictures come from slots 3, 4 and 5, add logo two
        // from slot 2, and add logo one from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[10]
            , (com.cydelor.storyart.common.view.RoundedImageView) bindings[3]
            , (com.cydelor.storyart.common.view.RoundedImageView) bindings[4]
            , (com.cydelor.storyart.common.view.RoundedImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[11]
            );
        // initialize components
        this.ivPictureOne.setTag(null);
        this.ivPictureTwo.setTag(null);
        this.ivPictureThree.setTag(null);
        this.layoutAddLogoTwo.setTag(null);
        this.layoutAddLogoOne.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // set listeners
        setRootTag(root);
        // Listener field numbers do not match their indices: clickListener1 carries 5,
        // clickListener2 carries 3, clickListener3 carries 4, clickListener4 carries 1 and
        // clickListener5 carries 2.
        clickListener1 = new ClickListener(this, 5);
        clickListener2 = new ClickListener(this, 3);
        clickListener3 = new ClickListener(this, 4);
        clickListener4 = new ClickListener(this, 1);
        clickListener5 = new ClickListener(this, 2);
        invalidateAll();

    }

    @java.lang.Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The value is 2 rather than 1 because only bit 0x2 makes executeBindings attach the
            // click listeners.
            dirtyFlags = 2;
        };
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the logoView variable is accepted; any other id returns false and leaves the state
        // unchanged.
        if (variableId != BR.logoView) {
            return false;
        }
        setLogoView((StickerSelectLogoView) variable);
        return true;
    }

    @Override
    public void setLogoView(StickerSelectLogoView viewModel) {
        // Clicks read this field directly, so the new target takes effect at once, before any
        // rebind runs.
        this.logoView = viewModel;
        synchronized(this) {
            // Bit 0x1 alone does not make executeBindings reattach listeners, because they already
            // read logoView at click time.
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.logoView);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change made during this pass sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
    }
        // Click listeners are attached only on a full rebind
        if ((dirtyFlags & 0x2L) != 0) {
            // Picture one gets id 3 and selects logo 1, picture two gets id 4 and selects logo 2,
            // and picture three gets id 5 and selects logo 3.
            this.ivPictureOne.setOnClickListener(this.clickListener2);
            this.ivPictureTwo.setOnClickListener(this.clickListener3);
            this.ivPictureThree.setOnClickListener(this.clickListener1);
            // Both add-logo cells lead to addLogoWidgetClick: add logo two uses index 2 and add
            // logo one uses index 1.
            this.layoutAddLogoTwo.setOnClickListener(this.clickListener5);
            this.layoutAddLogoOne.setOnClickListener(this.clickListener4);
        }
    }
}
