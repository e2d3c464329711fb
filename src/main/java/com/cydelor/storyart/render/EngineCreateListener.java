package com.cydelor.storyart.render;

import com.lanrovo.render.engine.RenderEngine;

/** GL thread: gives a new engine the view's components. */
class EngineCreateListener implements EditorSurface.OnEngineCreateListener {
    private final RenderViewBase view;

    EngineCreateListener(RenderViewBase view) {
        this.view = view;
    }

    @Override
    public void onEngineCreated(RenderEngine engine) {
        // Runs for each new engine, so a recreated engine gets its components again.
        view.applyComponents(engine);
    }
}
