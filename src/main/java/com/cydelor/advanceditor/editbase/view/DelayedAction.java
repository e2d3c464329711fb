package com.cydelor.advanceditor.editbase.view;

/** Pushes the bar text out (posted 500 ms after it was shown). */
class DelayedAction implements Runnable {
    private final EditorViewBase editor;

    DelayedAction(EditorViewBase editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // Starts the push-out; PushOutAnimationListener hides the text when it ends.
        editor.startPushOutAnimation();
    }
}
