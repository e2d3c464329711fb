package com.melnetor.gallery.messageevent;

import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;

import java.io.File;

/** A photo was picked in the grid, the browser or by the camera. */
public class PhotoEvent {
    private final Style mStyle;
    private final PhotoInfo mPhotoInfo;

    public PhotoEvent(Style style, PhotoInfo photoInfo) {
        mStyle = style;
        mPhotoInfo = photoInfo;
    }

    public PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }

    /** The item's media Uri, or a file Uri of its path when it has none. */
    public Uri getUri() {
        // No item gives no Uri.
        if (mPhotoInfo == null) {
            return null;
        }
        // An empty path also returns the stored uri, which may be null.
        if (mPhotoInfo.uri != null || TextUtils.isEmpty(mPhotoInfo._data)) {
            return mPhotoInfo.uri;
        }
        return Uri.fromFile(new File(mPhotoInfo._data));
    }
}
