package com.cydelor.advanceditor.editbase.base;

/** Told when an editor view is confirmed or cancelled. */
public interface ActionListener {
    /**
     * The int arguments carry codes chosen by the view that calls.
     */
    void onConfirm(int mode);

    void onCancel(int what);
}
