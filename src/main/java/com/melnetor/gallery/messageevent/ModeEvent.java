package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.Style;

/** The grid switched between picking and selecting for delete. */
public class ModeEvent {
    /**
     * The mode switched to, not the one left.
     */
    public final Style mStyle;

    public ModeEvent(Style style) {
        mStyle = style;
    }
}
