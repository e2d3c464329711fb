package com.cydelor.advanceditor.editbase.view;

import android.view.animation.Animation;

/** The editor's animation listener; the base view starts no animation with it. */
class EditorAnimationListener implements Animation.AnimationListener {
    private final EditorViewBase editor;

    EditorAnimationListener(EditorViewBase editor) {
        this.editor = editor;
    }

    /**
     * Every callback is empty, so an animation that uses it does nothing extra when it starts,
     * ends or repeats.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
