package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setHighlight) and redraws. */
class HighlightTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    HighlightTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // Passing RenderDefaults.HIGHLIGHT, which is 0, is neutral. The value is dropped when
            // no engine exists.
            rs.engine.setHighlight(value);
        }
        rs.requestRender();
    }
}
