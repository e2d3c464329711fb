package com.cydelor.storyart.adjust;

import com.lanrovo.render.engine.component.ComponentRenderer;
import com.lanrovo.render.engine.component.ComponentType;

/**
 * The contrast and saturation component of the edit render engine. Its drawing is the GL host's
 * (see ComponentRenderer); it keeps the values for the engine.
 */
public class ColorAdjustComponent extends ComponentRenderer {
    /**
     * Both values start at 1f. The setters store any float, with no clamping or validation.
     */
    private float contrast = 1f;
    private float saturation = 1f;

    public ColorAdjustComponent() {
        super(ComponentType.ColorAdjust);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getContrast() {
        return contrast;
    }

    public float getSaturation() {
        return saturation;
    }
}
