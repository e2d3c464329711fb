package com.cydelor.storyart.activity;

import android.view.View;

/**
 * The editor's next button. EditorViewMain shows no step for it to go forward to (its history
 * calls are lost), so a click changes nothing.
 */
class NextClickListener implements View.OnClickListener {
    /**
     * One listener per editor; it keeps the editor it was built with.
     */
    private final EditorViewMain editor;

    NextClickListener(EditorViewMain editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
    }
}
