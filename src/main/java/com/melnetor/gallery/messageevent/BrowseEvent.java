package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.data.PhotoInfo;

/** Open an item full screen (a video tile, or a photo's browse icon). */
public class BrowseEvent {
    private final PhotoInfo mPhotoInfo;

    /**
     * Holds the tapped item itself; receivers see the same object.
     */
    public BrowseEvent(PhotoInfo photoInfo) {
        mPhotoInfo = photoInfo;
    }

    public PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }
}
