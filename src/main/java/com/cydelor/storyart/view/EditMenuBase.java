package com.cydelor.storyart.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.cydelor.storyart.filter.EditorManager;

/**
 * An edit menu over an EditorManager: it inflates its layout, then binds its views; a change is
 * reported to the menu item listener as (menu id, item index, value).
 */
public abstract class EditMenuBase extends FrameLayout {
    protected EditorManager mEditorManager;
    protected OnMenuItemClickListener mMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void OnMenuItemClick(int menuId, int index, float value);
    }

    public EditMenuBase(Context context, EditorManager editorManager) {
        super(context);
        mEditorManager = editorManager;
        // Both run from this constructor, before the subclass constructor body. Subclass fields
        // set there are still unset, while mEditorManager is already set.
        inflateLayout();
        initView();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    protected abstract void inflateLayout();

    protected abstract void initView();
}
