/*
 * Concrete SlidePlayerBinding for a layout with a ConstraintLayout root and five id-mapped views.
 * The public constructor asks mapBindings for a six-slot array: slot 0 holds the root and slots 1
 * to 5 come from sViewsWithIds. The private constructor casts those views and forwards them to the
 * base fields. No variables are declared, so the state is one dirty flag that invalidateAll sets
 * and executeBindings clears.
 */
package com.cydelor.storyart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.R;

public class SlidePlayerLottieBinding extends SlidePlayerBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fl_layout_forVideoPlay, 1);
        sViewsWithIds.put(R.id.slide_player, 2);
        sViewsWithIds.put(R.id.layout_anim_text, 3);
        sViewsWithIds.put(R.id.fl_layout_forLottieText, 4);
        sViewsWithIds.put(R.id.fl_image, 5);
    }
    /**
     * Holds -1 until the constructor calls invalidateAll, which sets it to 1; hasPendingBindings
     * is true while the value is nonzero, and only executeBindings brings it back to 0.
     */
    private long dirtyFlags = -1;
    private final ConstraintLayout rootLayout;

    public SlidePlayerLottieBinding(DataBindingComponent bindingComponent,
                                    View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SlidePlayerLottieBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are not in slot order. imageView comes from fl_image (5), flVideoPlay from
        // fl_layout_forVideoPlay (1), and flImage from fl_layout_forLottieText (4).
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (com.cydelor.storyart.dynamic.AnimTextLayout) bindings[3]
            , (com.cydelor.storyart.dynamic.SlidePlayerViewForStory) bindings[2]
            );
        // initialize components
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared after lookup, and setRootTag then attaches this binding to the
        // root view.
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
        // Schedules executeBindings; with nothing to bind, that pass only clears the flag.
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
