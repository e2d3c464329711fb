package com.lanrovo.render.engine.drawing;

/** Neutral values of the adjustments, which leave a picture unchanged. */
public final class RenderDefaults {
    public static final float SATURATION = 1f;
    public static final float CONTRAST = 1f;
    public static final float SHARPNESS = 0f;
    public static final float SHADOW = 0f;
    /**
     * Unlike the others, the neutral colour temperature is neither 0 nor 1, so resetting it to 0
     * would not be neutral.
     */
    public static final float COLOR_TEMPERATURE = 6600f;
    public static final float GAMMA = 1f;
    public static final float HIGHLIGHT = 0f;
    public static final float WHITE_BALANCE = 0f;

    /**
     * Holds constants only and is never instantiated.
     */
    private RenderDefaults() {
    }
}
