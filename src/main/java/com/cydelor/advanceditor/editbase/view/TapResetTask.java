package com.cydelor.advanceditor.editbase.view;

/**
 * Runs 300 ms after a single tap on the display view unless a second tap cancels it; a single tap
 * changes nothing on the display.
 */
class TapResetTask implements Runnable {
    private final ScaledDisplayView view;

    TapResetTask(ScaledDisplayView view) {
        this.view = view;
    }

    @Override
    public void run() {
    }
}
