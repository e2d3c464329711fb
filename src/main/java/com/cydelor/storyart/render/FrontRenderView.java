package com.cydelor.storyart.render;

import android.content.Context;

import com.cydelor.storyart.filter.EditorManager;
import com.lanrovo.render.engine.component.ComponentType;

/** The editor's on-screen render view: a preview surface with every edit component. */
class FrontRenderView extends RenderViewBase {
    /**
     * Brightness has no component class of its own, so ComponentFactory makes a plain one.
     */
    private static final ComponentType[] COMPONENTS = {ComponentType.Filter, ComponentType.Blur,
            ComponentType.Texture, ComponentType.Brightness, ComponentType.ColorAdjust};

    FrontRenderView(Context context, EditorManager editorData) {
        super(context, editorData);
        // Set before initSurface, so the flag already holds when the surface is created.
        editor = true;
        initSurface(true, COMPONENTS, true, null, null);
    }
}
