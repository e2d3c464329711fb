package com.cydelor.storyart.render;

import com.lanrovo.render.engine.RenderEngine;

/** GL thread: gives the current engine, if any, the view's components again. */
class EngineBindTask implements Runnable {
    private final RenderViewBase view;

    EngineBindTask(RenderViewBase view) {
        this.view = view;
    }

    @Override
    public void run() {
        RenderEngine engine = view.getEngine();
        // Without an engine nothing happens; EngineCreateListener sets the components once one is
        // created.
        if (engine != null) {
            view.applyComponents(engine);
        }
    }
}
