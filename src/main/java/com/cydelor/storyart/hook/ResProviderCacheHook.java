/*
 * Maps Long keys to bitmap-by-name maps, and get never returns null. A missing key is logged, and
 * a new empty map is stored under it and returned, so later lookups with that key share the same
 * map.
 */
package com.cydelor.storyart.hook;

import android.graphics.Bitmap;

import com.cydelor.storyart.common.media.Logger;

import java.util.HashMap;
import java.util.Map;

public class ResProviderCacheHook extends HashMap<Long, Map<String, Bitmap>> {
    private static final long serialVersionUID = 5610208471747528067L;

    @Override
    public Map<String, Bitmap> get(Object key) {
        Map<String, Bitmap> bitmapMap = super.get(key);
        if (bitmapMap == null) {
            Logger.logError("ResProviderCacheHook","get null " + key);
            bitmapMap = new HashMap<>();
            // The cast requires the key to be a Long; any other key type throws ClassCastException
            // here.
            this.put((Long) key, bitmapMap);
        }
        return bitmapMap;
    }

    @Override
    public Map<String, Bitmap> remove(Object key) {
        Map<String, Bitmap> bitmap=null;
        // Exceptions from removal are printed and swallowed, and null is returned as for an absent
        // key.
        try {
            bitmap = super.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
