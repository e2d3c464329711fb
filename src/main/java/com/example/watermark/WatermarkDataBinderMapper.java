package com.example.watermark;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.watermark.databinding.MainWatermarkEditorBinding;

/** The watermark library's mapper: its one layout, main_watermark_editor. */
public class WatermarkDataBinderMapper extends DataBinderMapper {
    /**
     * The tag the root of main_watermark_editor carries under data binding.
     */
    private static final String TAG = "layout/main_watermark_editor_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId != R.layout.main_watermark_editor) {
            // Null tells the caller that this mapper does not know the layout.
            return null;
        }
        // Any other tag means the view was not inflated from this layout.
        if (!TAG.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for main_watermark_editor is invalid. Received: " + view.getTag());
        }
        return new MainWatermarkEditorBinding(bindingComponent, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // This mapper binds no layout with several root views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 means the tag is not one of this library's layouts.
        return TAG.equals(tag) ? R.layout.main_watermark_editor : 0;
    }

    @Override
    public String convertBrIdToString(int brId) {
        return null;
    }
}
