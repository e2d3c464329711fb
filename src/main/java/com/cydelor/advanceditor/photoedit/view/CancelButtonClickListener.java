package com.cydelor.advanceditor.photoedit.view;

import android.view.View;

/** The photo editor's cancel button. */
class CancelButtonClickListener implements View.OnClickListener {
    private final PhotoEditorViewBase editor;

    CancelButtonClickListener(PhotoEditorViewBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        // Passes 0 as the cancel code to handleCancel.
        editor.handleCancel(0);
    }
}
