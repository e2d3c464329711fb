package com.lanrovo.render.engine.viewport;

/** The part of the surface a frame is drawn into, in pixels. */
public class Viewport {
    /**
     * x and y offset the drawn area; width and height size it.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
