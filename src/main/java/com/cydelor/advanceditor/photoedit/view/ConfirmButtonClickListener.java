package com.cydelor.advanceditor.photoedit.view;

import android.view.View;

/** The photo editor's confirm button. */
class ConfirmButtonClickListener implements View.OnClickListener {
    private final PhotoEditorViewBase editor;

    ConfirmButtonClickListener(PhotoEditorViewBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        // Confirms with no code; PhotoEditorViewBase.confirm handles the rest.
        editor.confirm();
    }
}
