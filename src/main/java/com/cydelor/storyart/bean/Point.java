package com.cydelor.storyart.bean;

/** A point of a polygon, in view coordinates. */
public class Point {
    /**
     * The point is immutable, so moving a vertex needs a new Point.
     */
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
