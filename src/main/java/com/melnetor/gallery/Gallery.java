package com.melnetor.gallery;

import java.util.HashMap;
import java.util.Map;

/**
 * The gallery's settings by key (the "uniquekey" extra); the gallery drops its entry when it
 * closes. Nothing in the program registers one, so a launch gets the default Property.
 */
public class Gallery {
    /**
     * Guarded by the class lock; every access goes through the synchronized methods.
     */
    private static final Map<Long, Property> sProperties = new HashMap<Long, Property>();

    /**
     * Null when no Property is stored for the key.
     */
    public static synchronized Property getProperty(long key) {
        return sProperties.get(key);
    }

    public static synchronized void clearPropery(long key) {
        sProperties.remove(key);
    }
}
