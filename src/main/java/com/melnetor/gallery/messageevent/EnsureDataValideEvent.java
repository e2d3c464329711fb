package com.melnetor.gallery.messageevent;

/** Whether the grid has no media, so the gallery shows its empty view. */
public class EnsureDataValideEvent {
    /**
     * Set once at construction; true means there is nothing to list.
     */
    public boolean mIsDataListEmpty;

    public EnsureDataValideEvent(boolean isDataListEmpty) {
        mIsDataListEmpty = isDataListEmpty;
    }
}
