package com.cydelor.advanceditor.editbase.view;

import android.view.View;

/** Consumes taps on the editor's panels so they do not reach the display view beneath. */
class PanelClickListener implements View.OnClickListener {
    private final EditorViewBase editor;

    PanelClickListener(EditorViewBase editor) {
        this.editor = editor;
    }

    /**
     * Empty on purpose: a click listener makes the panel take the tap.
     */
    @Override
    public void onClick(View v) {
    }
}
