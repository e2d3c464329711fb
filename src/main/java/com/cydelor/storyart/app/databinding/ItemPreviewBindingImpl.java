/*
 * Finds the preview item's views in an inflated layout and hands them to ItemPreviewBinding; it
 * has no bindable variables, so a rebind only clears its dirty flag.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import instagramstory.maker.unfold.R;

public class ItemPreviewBindingImpl extends ItemPreviewBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root, so four ids need 5
     * slots, the count passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.img_preview, 1);
        sViewsWithIds.put(R.id.img_lock, 2);
        sViewsWithIds.put(R.id.tag_ani, 3);
        sViewsWithIds.put(R.id.del_layout, 4);
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x1; any nonzero
     * value makes hasPendingBindings report true.
     */
    private long mDirtyFlags = -1L;

    public ItemPreviewBindingImpl(DataBindingComponent bindingComponent,
                                  View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")

    private ItemPreviewBindingImpl(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        // Slot numbers must match sViewsWithIds: 4 is the delete layout, 2 the lock image, 1 the
        // preview image and 3 the tag text; swapping the two ImageView slots would silently mix up
        // lock and preview. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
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

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so executing only clears the flags, after which hasPendingBindings
        // returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private final RelativeLayout rootLayout;
}
