package com.cydelor.storyart.app.widget.rounded;

/**
 * Defines an interface for views that change color
 */
public interface StrokeColorTarget {
    /**
     * View should implement method in order to respond to
     * stroke color changing
     *
     * @param color new color
     */
    void setStrokeColor(int color);
}
