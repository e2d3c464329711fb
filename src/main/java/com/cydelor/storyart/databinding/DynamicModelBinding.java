/*
 * Binding for a layout holding a SlidePlayerViewForStoryContainer and two RelativeLayouts, exposed
 * through StoryContainerBinding. mapBindings fills a three-slot array. The private constructor
 * hands slot 1 (dynamic_model_view) to slidePlayer, slot 0 to layoutLeft and slot 2
 * (preview_watermark) to layoutRight. With no layout variables, the binding state is one dirty
 * flag: invalidateAll sets it to 1 and requests a rebind, and executeBindings resets it to 0.
 */
package com.cydelor.storyart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.R;

public class DynamicModelBinding extends StoryContainerBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dynamic_model_view, 1);
        sViewsWithIds.put(R.id.preview_watermark, 2);
    }
    private long dirtyFlags = -1;

    public DynamicModelBinding(DataBindingComponent bindingComponent,
                               View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DynamicModelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // layoutLeft is slot 0, the one slot absent from sViewsWithIds, and it is the only view
        // whose tag is cleared below.
        super(bindingComponent, root, 0
            , (com.cydelor.storyart.dynamic.SlidePlayerViewForStoryContainer) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[2]
            );
        // initialize components
        this.layoutLeft.setTag(null);
        setRootTag(root);
        // Marks the binding dirty at creation so the first binding pass runs and clears the flag.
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
            this.dirtyFlags = 0;
    }
    }
}
