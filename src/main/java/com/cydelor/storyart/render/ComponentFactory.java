package com.cydelor.storyart.render;

import android.content.Context;

import com.cydelor.storyart.adjust.ColorAdjustComponent;
import com.cydelor.storyart.blur.component.BlurComponent;
import com.lanrovo.render.engine.component.ComponentRenderer;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.FilterComponent;
import com.lanrovo.render.engine.component.TextureComponent;

/** One engine component per type; brightness is set on the surface, so its component is plain. */
final class ComponentFactory {
    private ComponentFactory() {
    }

    static ComponentRenderer create(Context context, ComponentType type) {
        switch (type) {
            // Each call builds a new instance. SaveImageTask adds one only when the engine lacks
            // that type.
            case Filter:
                return new FilterComponent();
            case Blur:
                return new BlurComponent();
            case Texture:
                return new TextureComponent();
            case ColorAdjust:
                return new ColorAdjustComponent();
            default:
                // Brightness and any other type get the engine's base component, keyed only by
                // type.
                return new ComponentRenderer(type);
        }
    }
}
