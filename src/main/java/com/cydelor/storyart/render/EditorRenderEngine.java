package com.cydelor.storyart.render;

import android.content.Context;

import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;

/** The photo editor's render engine: the lanrovo engine, whose components RenderViewBase sets. */
public class EditorRenderEngine extends RenderEngine {
    public EditorRenderEngine(Context context, ComponentType[] types, boolean available) {
        // All arguments are passed through unchanged; this subclass adds no behaviour.
        super(context, types, available);
    }
}
