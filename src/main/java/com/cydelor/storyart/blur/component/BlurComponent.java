package com.cydelor.storyart.blur.component;

import android.graphics.Bitmap;

import com.lanrovo.render.engine.component.ComponentRenderer;
import com.lanrovo.render.engine.component.ComponentType;

/**
 * The masked blur component of the edit render engine. Its drawing is the GL host's (see
 * ComponentRenderer); it keeps the size, strength, mask and switch for the engine.
 */
public class BlurComponent extends ComponentRenderer {
    private int width;
    private int height;
    private float strength;
    /**
     * The bitmap is held by reference, so recycling it elsewhere affects this component.
     */
    private Bitmap mask;
    /**
     * Off until setEnabled(true) is called.
     */
    private boolean enabled;

    public BlurComponent() {
        // Every instance is fixed to ComponentType.Blur.
        super(ComponentType.Blur);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
