package com.example.watermark.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.watermark.R;
import com.syderia.WatermarkEditorView;

/**
 * Binding of main_watermark_editor: the editor layout, the watermark frame and its close icon,
 * whose click goes to the editor's notifyCloseClicked.
 */
public class MainWatermarkEditorBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root, which has no entry
     * here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.watermark_iv_rl, 1);
        sViewsWithIds.put(R.id.watermark_close_iv, 2);
    }

    public final View editorLayout;
    public final RelativeLayout watermarkIvRl;
    public final ImageView watermarkCloseIv;
    protected WatermarkEditorView editor;

    public MainWatermarkEditorBinding(DataBindingComponent bindingComponent, View root) {
        // There are 3 slots: the root, then the two views in sViewsWithIds. The count must stay
        // above the highest slot index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private MainWatermarkEditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        editorLayout = (View) bindings[0];
        watermarkIvRl = (RelativeLayout) bindings[1];
        watermarkCloseIv = (ImageView) bindings[2];
        // The root's layout tag is cleared before setRootTag stores this binding on the root.
        editorLayout.setTag(null);
        setRootTag(root);
        watermarkCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is read at click time, so clicks do nothing until setEditor runs, and
                // a later setEditor takes effect at once.
                if (editor != null) {
                    editor.notifyCloseClicked();
                }
            }
        });
    }

    /**
     * Stores the editor only. No rebinding is needed because the click listener reads the field
     * directly.
     */
    public void setEditor(WatermarkEditorView editor) {
        this.editor = editor;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No binding variables exist, so this always reports false and the editor can only be set
        // through setEditor.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
