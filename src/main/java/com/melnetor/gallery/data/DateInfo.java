package com.melnetor.gallery.data;

/** A day header (type 4) across the grid; mName holds its label. */
public class DateInfo extends PhotoInfo {
    public DateInfo(long dateAdded) {
        // _data stays null, so a header equals only itself.
        date_added = dateAdded;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }
}
