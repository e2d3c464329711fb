package com.melnetor.gallery;

/** How the photo grid reacts to a tap: SINGLE picks one photo, DEL selects photos for deleting. */
public enum Style {
    /**
     * DEL also switches tiles to PhotoView.TYPE_DEL in the adapter.
     */
    SINGLE, DEL
}
