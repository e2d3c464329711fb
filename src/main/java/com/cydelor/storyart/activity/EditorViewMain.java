/*
 * Adapts the base editor view for the main editor screen: the constructor takes an EditorListener
 * from the context when the context implements it, then initViews5 empties the top panel, hides
 * the original button and attaches the previous and next click listeners. Public setters let the
 * host swap the arrow drawables, show or hide the original-image button, and store a handler and
 * an event string. setOriginal switches between showing the original image and the edited overlay,
 * recording when original mode was entered.
 */
package com.cydelor.storyart.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.storyart.R;

public class EditorViewMain extends EditorViewBase {

    private int mode;

    private EditorListener listener;

    private Handler handler;
    private long originalPressTime; // 原图模式按下时刻

    private boolean enabled = true;

    private int selectedIndex = -1;

    private String eventArgs = "";

    public EditorViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);

        mode = 0;

        listener = null;
        originalPressTime = 0;

        // The listener stays null when the hosting context does not implement EditorListener.
        if (context instanceof EditorListener) {
            this.listener = (EditorListener) context;
        }

        initViews5();
    }

    /**
     * Clears the top panel, hides the original button and wires the arrow buttons.
     */
    private void initViews5() {
        topPanel.removeAllViews();
        // The button stays hidden until setOriginEnable(true) or setOriginal makes it visible.
        originalButton.setVisibility(View.GONE);

        previousImage.setOnClickListener(new PreviousClickListener(this));

        nextImage.setOnClickListener(new NextClickListener(this));
    }

    @Override
    public boolean hasEditChanges() {
        engine.getController().getHistory();
        throw null;
    }

    @Override
    public void prepareConfirm() {
        engine.getController().getHistory();
        throw null;
    }

    public void setEventArgs(String arg) {
        eventArgs = arg;
    }

    /**
     * Set handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setNextEnable(boolean enable) {
        if (enable) {
            // Enabled uses the "select" drawable and disabled the "enable" drawable; only the
            // image changes, and click handling is left untouched.
            nextImage.setImageResource(R.drawable.adedit_editor_next_select);
        } else {
            nextImage.setImageResource(R.drawable.adedit_editor_next_enable);
        }
    }

    public void setOriginEnable(boolean enable) {
        // Visibility, enabled state and background all follow the flag, so a disabled button is
        // also removed from layout.
        originalButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        originalButton.setEnabled(enable);
        if (enable) { // 开启和禁用
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        }
    }

    /**
     * Set original image.
     *
     * @param original
     */
    @Override
    protected void setOriginal(boolean original) {
        // Made visible regardless of the last setOriginEnable call.
        originalButton.setVisibility(View.VISIBLE);
        if (original) { // 原图
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the overlay's layout space, so switching back does not reflow the
            // view, whereas the label uses GONE.
            overlayPanel.setVisibility(View.INVISIBLE);
            // Records entry into original mode in milliseconds; the effect branch leaves this
            // value unchanged.
            originalPressTime = System.currentTimeMillis();
        } else {        // 效果图
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }
        engine.getController().getHistory();
        throw null;
    }

    public void setPreviousEnable(boolean enable) {
        if (enable) {
            previousImage.setImageResource(R.drawable.adedit_editor_previous_select);
        } else {
            previousImage.setImageResource(R.drawable.adedit_editor_previous_enable);
        }

    }

    public static interface EditorListener {
    }
}
