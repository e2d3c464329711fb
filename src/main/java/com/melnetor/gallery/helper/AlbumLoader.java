/*
 * Defines how the gallery puts album images and video frames into views. One video-frame method
 * reports its Bitmap through OnResultListener, while the other returns the Bitmap directly using a
 * Context.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnetor.gallery.data.PhotoInfo;

public interface AlbumLoader {

    void loadAlbumFile(ImageView imageView, PhotoInfo info, int width, int height);

    void loadVideoFrameAtTime(ImageView imageView, PhotoInfo info, OnResultListener listener);

    void loadImage(ImageView imageView, String path, int width, int height);

    Bitmap loadVideoFrameAtTime(Context context, PhotoInfo info);

    interface OnResultListener {
        void onResultLoaded(ImageView imageView, PhotoInfo info, Bitmap bitmap);
    }
}
