package com.cydelor.advanceditor.editbase.view;

import android.view.View;
import android.view.animation.Animation;

/** Hides the bar text once it has been pushed out. */
class PushOutAnimationListener implements Animation.AnimationListener {
    private final EditorViewBase editor;

    PushOutAnimationListener(EditorViewBase editor) {
        this.editor = editor;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE is set only at the end, so the text stays visible while the push-out plays.
        editor.barText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
