package com.cydelor.storyart.core;

/**
 * The collage editor's host view. CellActions asks its callback for one control icon per type.
 */
public class CollageView {

    public enum ControlType {
        CANCEL, EDIT, MUTE, UNMUTE, EMPTY
    }
}
