package com.cydelor.editor.crop.cropwindow.handle;

/**
 * The parts of the crop window a touch can grab: four corners, four edges and the centre.
 */
public enum Handle {
    /**
     * CENTER moves the whole window; the others move their own edges.
     */
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
}
