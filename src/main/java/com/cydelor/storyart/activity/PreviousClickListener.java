package com.cydelor.storyart.activity;

import android.view.View;

/**
 * The editor's previous button. EditorViewMain shows no step for it to go back to (its history
 * calls are lost), so a click changes nothing.
 */
class PreviousClickListener implements View.OnClickListener {
    /**
     * One listener per editor; it keeps the editor it was built with, nothing more.
     */
    private final EditorViewMain editor;

    PreviousClickListener(EditorViewMain editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
    }
}
