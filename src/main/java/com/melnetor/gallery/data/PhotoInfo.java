package com.melnetor.gallery.data;

import android.net.Uri;

import java.io.Serializable;

/**
 * One media row of the gallery: file path, date added (seconds), media id and Uri, bucket id and
 * display name. Two items are equal when their paths are. Type 1 is a photo; the other item
 * kinds override the type and the number of grid cells they take.
 */
public class PhotoInfo implements Serializable {
    public String _data;
    public long date_added;
    public int _id;
    /**
     * Transient: lost when serialized, so a deserialized item has a null uri.
     */
    public transient Uri uri;
    public int _bucket_id;
    public String mName;

    public int getType() {
        return 1;
    }

    public int getSpanSize() {
        return 1;
    }

    public boolean isVideo() {
        return getType() == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An item with no path equals only itself, yet hashes to 0 like every other item without
        // one.
        if (!(o instanceof PhotoInfo) || _data == null) {
            return false;
        }
        return _data.equals(((PhotoInfo) o)._data);
    }

    @Override
    public int hashCode() {
        return _data == null ? 0 : _data.hashCode();
    }
}
