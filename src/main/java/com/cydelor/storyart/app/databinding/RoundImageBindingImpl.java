/*
 * Locates the rounded image and cover views of a round image layout and passes them to
 * RoundImageBinding; with no variables or observed fields, a rebind only clears the dirty flag.
 */
package com.cydelor.storyart.app.databinding;

import instagramstory.maker.unfold.R;

public class RoundImageBindingImpl extends RoundImageBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 1 is the rounded image and slot 2 the cover view, plus the root in slot 0, so
     * mapBindings fills 3 slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_round_image, 1);
        sViewsWithIds.put(R.id.iv_cover_rect, 2);
    }
    /**
     * Starts with all bits set; invalidateAll in the constructor sets it to 0x1, so
     * hasPendingBindings is true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public RoundImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private RoundImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.cydelor.storyart.common.view.RoundedImageView) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted, so every setVariable call returns false.
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole rebind, since no view depends on a variable.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private final android.widget.RelativeLayout rootLayout;
}
