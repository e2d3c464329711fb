package com.lanrovo.render.engine.component;

/** The kinds of render component an engine can hold. */
public enum ComponentType {
    /**
     * Renaming or reordering constants changes name() and ordinal() values.
     */
    Filter, Blur, Texture, Brightness, ColorAdjust
}
