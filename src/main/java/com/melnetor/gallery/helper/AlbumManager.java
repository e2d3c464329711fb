/*
 * Keeps one shared instance, created lazily by InstanceHolder, that stores thumbnail sizes by key
 * and caches bitmaps by key, plus a lazily built default AlbumConfig. Each store is read and
 * written inside a synchronized block on the store itself. The bitmap cache and config are static,
 * so instances made with the public constructor share them too.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;

import b.a.a;
import b.a.e;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.utils.ThreadUtils;

import java.util.List;

public class AlbumManager {
    private a<String, AlbumSize> mAlbumSizes;
    private PhotoInfo albumInfo;
    private List<PhotoInfo> imageList;
    private static AlbumConfig sAlbumConfig;

    private static e<String, Bitmap> mCache;

    public AlbumManager() {
        mAlbumSizes = new a<>();
    }

    public static AlbumSize calSize(Context context, int rW, int rH, int ew, int eh) {
        //计算缩略图的宽高
        int nW = ew;
        int nH = eh;
        if (((nW * 1f) / nH) == ((rW * 1f) / rH)) {//如果原比例与新比例相等，则面对框，尺寸会缩小一圈
            nW -= ThreadUtils.dp2px(context, 10f);
            nH -= ThreadUtils.dp2px(context, 20f);
        }
        // Example: a 400x300 image in a 200x100 box gives w = 200*300/400 = 150, which exceeds
        // 100, so the width becomes 400*100/300 = 133 by integer division and the result is
        // 133x100. rW and rH must be nonzero, or the integer division throws.
        int w = nW * rH / rW;
        if (w > nH) {//如果按宽度缩放后高度超出框，则依靠高度，等比例缩小
            nW = rW * nH / rH;
        } else {//依靠宽度，等比例缩小
            nH = w;
        }
        return new AlbumSize(nW, nH);
    }

    private void checkCache() {
        if (mCache == null) {
            int memCache = (int) (Runtime.getRuntime().maxMemory() / 8);
            // Casting one eighth of the max heap to int can give a non-positive value when the
            // heap limit is very large; in that case 1024*1024*10 is used as the capacity instead.
            int cache = memCache > 0 ? memCache : 1024 * 1024 * 10;
            mCache = new e<String, Bitmap>(cache) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public static AlbumConfig getAlbumConfig() {
        if (sAlbumConfig == null)
            sAlbumConfig = AlbumConfig.newBuilder(null).build();
        return sAlbumConfig;
    }

    public static AlbumManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addCache(String key, Bitmap bitmap) {
        checkCache();
        synchronized (mCache) {
            mCache.put(key, bitmap);
        }
    }

    public AlbumSize getAlbumSize(String key) {
        synchronized (mAlbumSizes) {
            return mAlbumSizes.get(key);
        }
    }

    public Bitmap getBitMap(String key) {
        checkCache();
        synchronized (mCache) {
            return mCache.get(key);
        }
    }

    public void put(String key, AlbumSize albumSize) {
        synchronized (mAlbumSizes) {
            mAlbumSizes.put(key, albumSize);
        }
    }

    private static class InstanceHolder {
        private static final AlbumManager instance = new AlbumManager();
    }

}
