/*
 * Glide cache key that wraps any non-null object. equals and hashCode delegate to the value. The
 * disk-cache digest is built from the value's toString bytes in Key.CHARSET.
 */
package com.cydelor.storyart.adapter;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    private final Object value;

    public ObjectKey(Object object) {
        this.value = Preconditions.checkNotNull(object);
    }

    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return this.value.equals(other.value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.value.hashCode();
    }

    public String toString() {
        return "ObjectKey{object=" + this.value + '}';
    }

    /**
     * Values whose toString results are equal produce the same disk key even if they are not equal
     * in memory.
     */
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.value.toString().getBytes(CHARSET));
    }
}
