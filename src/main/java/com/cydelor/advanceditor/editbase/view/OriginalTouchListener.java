package com.cydelor.advanceditor.editbase.view;

import android.view.MotionEvent;
import android.view.View;

/** Shows the original picture while the original button is held. */
class OriginalTouchListener implements View.OnTouchListener {
    private final EditorViewBase editor;

    OriginalTouchListener(EditorViewBase editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event returns true, so this view keeps getting the gesture until it ends.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editor.setOriginal(true);
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel also restores the edit, so the original does not stay shown when the gesture
            // is taken away.
            case MotionEvent.ACTION_CANCEL:
                editor.setOriginal(false);
                return true;
            default:
                return true;
        }
    }
}
