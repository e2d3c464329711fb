package com.melnetor.gallery.data;

/** The camera tile (type 8), one grid cell. */
public class CameraTypeInfo extends PhotoInfo {
    /**
     * Keeps the base span of one cell, like a photo tile.
     */
    @Override
    public int getType() {
        return 8;
    }
}
