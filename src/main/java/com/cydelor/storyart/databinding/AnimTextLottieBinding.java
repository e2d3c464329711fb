/*
 * Concrete binding for the animated-text layout, whose root is a ConstraintLayout. The public
 * constructor has ViewDataBinding.mapBindings fill a four-slot array. Slot 0 holds the root, which
 * the id map does not cover, and slots 1 to 3 come from sViewsWithIds. The private constructor
 * then passes those views to AnimTextBinding. The layout declares no variables, so the binding
 * only tracks one dirty flag: invalidateAll sets it and executeBindings clears it.
 */
package com.cydelor.storyart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.R;

public class AnimTextLottieBinding extends AnimTextBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_anim_text, 1);
        sViewsWithIds.put(R.id.fl_layout_forLottieText, 2);
        sViewsWithIds.put(R.id.fl_image, 3);
    }
    /**
     * Starts at -1, and the constructor's invalidateAll then sets it to 1; any nonzero value makes
     * hasPendingBindings report true.
     */
    private long dirtyFlags = -1;
    private final ConstraintLayout rootLayout;

    public AnimTextLottieBinding(DataBindingComponent bindingComponent,
                                 View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AnimTextLottieBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.cydelor.storyart.dynamic.AnimTextLayout) bindings[1]
            );
        // initialize components
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        };
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so clearing the flag under the lock is all it takes to
            // mark the binding up to date.
            this.dirtyFlags = 0;
    }
    }
}
