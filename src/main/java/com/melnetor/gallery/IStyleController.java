package com.melnetor.gallery;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.List;

/** The grid's mode and the photos selected in it, as the photo adapters ask for them. */
public interface IStyleController {
    /**
     * False means no switch; a long tap then selects nothing.
     */
    boolean changeMode();

    Style getStyle();

    void addIntoEditList(PhotoInfo photo);

    void removeFromEditList(PhotoInfo photo);

    boolean containsInEditList(PhotoInfo photo);

    /**
     * When false, photo tiles get no browse icon.
     */
    boolean enableBrowse();

    boolean isNormalMode();

    boolean enableLongClick();

    List<PhotoInfo> getEditList();
}
