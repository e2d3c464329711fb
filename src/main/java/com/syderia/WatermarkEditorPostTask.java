package com.syderia;

/** Runs once the editor is laid out: the watermark shows its close icon, the way to take it off. */
class WatermarkEditorPostTask implements Runnable {
    /**
     * The editor view stays reachable until this queued task runs.
     */
    private final WatermarkEditorView view;

    WatermarkEditorPostTask(WatermarkEditorView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showCloseIcon();
    }
}
