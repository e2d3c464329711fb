package com.melnetor.gallery;

import android.content.Intent;

/**
 * Turns a gallery item into the Intent the gallery starts next; a null Intent leaves the
 * gallery's own handling in place.
 */
public interface OnResultListener<T> {
    /**
     * T is the gallery item type; Property binds it to PhotoInfo.
     */
    Intent onResultAttached(T t);
}
