package com.cydelor.storyart.render;

import com.lanrovo.render.engine.RenderEngine;

/** GL thread: applies the changed edit params to the engine and redraws when one applied. */
class EditParamsTask implements Runnable {
    private final RenderViewBase view;
    private final int[] params;

    EditParamsTask(RenderViewBase view, int[] params) {
        this.view = view;
        this.params = params;
    }

    @Override
    public void run() {
        RenderEngine engine = view.getEngine();
        // With no engine the params are dropped, not retried. A redraw follows only when
        // applyParamChanges reports a change.
        if (engine != null && view.applyParamChanges(engine, params)) {
            view.requestRender();
        }
    }
}
