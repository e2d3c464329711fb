/*
 * Holds the image loader and locale the gallery uses, assembled through Builder. build copies the
 * builder's choices and fills any unset one with DefaultAlbumLoader.getInstance() or
 * Locale.getDefault(), chosen at that moment, so later changes to the builder don't affect a built
 * config.
 */
package com.melnetor.gallery.helper;

import android.content.Context;

import com.melnetor.gallery.task.DefaultAlbumLoader;

import java.util.Locale;

public class AlbumConfig {
    private AlbumLoader mLoader;
    private Locale mLocale;

    private AlbumConfig(Builder builder) {
        mLoader = builder.mLoader == null ? DefaultAlbumLoader.getInstance() : builder.mLoader;
        mLocale = builder.mLocale == null ? Locale.getDefault() : builder.mLocale;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public AlbumLoader getAlbumLoader() {
        return mLoader;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public static final class Builder {
        private AlbumLoader mLoader;
        private Locale mLocale;

        /**
         * The context is neither stored nor read, which is why getAlbumConfig can pass null here.
         */
        private Builder(Context context) {

        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }

        public Builder setAlbumLoader(AlbumLoader loader) {
            this.mLoader = loader;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.mLocale = locale;
            return this;
        }
    }
}
