package com.lanrovo.render.engine.view;

/** GL thread: hands the value to the engine (setWhiteBalance) and redraws. */
class WhiteBalanceTask implements Runnable {
    private final RenderSurface rs;
    private final float value;

    WhiteBalanceTask(RenderSurface rs, float value) {
        this.rs = rs;
        this.value = value;
    }

    @Override
    public void run() {
        // With no engine yet the value is dropped, but a redraw is still requested.
        if (rs.engine != null) {
            rs.engine.setWhiteBalance(value);
        }
        rs.requestRender();
    }
}
