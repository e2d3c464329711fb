package com.cydelor.storyart.render;

import com.lanrovo.render.engine.view.FilterView;

/**
 * Main thread: when rendering starts, the editor view becomes active and tells its listener once.
 * Later starts (the view's own onSurfaceReady posts another) are not passed on again.
 */
class RenderSurfaceListener implements FilterView.SurfaceListener {
    private final EditorRenderView view;

    RenderSurfaceListener(EditorRenderView view) {
        this.view = view;
    }

    @Override
    public void onRenderStart() {
        // Guards the notify so it fires once. Only a view whose active flag is false again would
        // be told a second time.
        if (view.active) {
            return;
        }
        view.active = true;
        view.notifySurfacePrepared();
    }
}
