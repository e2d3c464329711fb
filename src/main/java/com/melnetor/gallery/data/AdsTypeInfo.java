package com.melnetor.gallery.data;

/** The extra (ads) row (type 16) across the grid. */
public class AdsTypeInfo extends PhotoInfo {
    @Override
    public int getType() {
        return 16;
    }

    @Override
    public int getSpanSize() {
        // Takes 4 cells, the same span as a day header.
        return 4;
    }
}
