package com.melnetor.gallery;

import android.content.Context;

import com.cydelor.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media folders the gallery screens share. refreshData reads the media provider off the main
 * thread (photos when the mode has bit 1, mp4 videos when it has bit 2) and then tells each
 * listener on the main thread. The first bucket is the all-media bucket (id -4097).
 */
public class GalleryDataServer {
    public static final int CUSTOM_BUCKET_ID = -4097;

    static GalleryDataServer sInstance;

    private final Context mContext;
    private final List<OnRefreshCompleteListener> mClients = new ArrayList<OnRefreshCompleteListener>();
    private volatile int mMediaMode = 1;
    private List<GalleryUtil.BucketInfo> mDataBuckets = new ArrayList<GalleryUtil.BucketInfo>();
    private GalleryUtil.BucketInfo mCustomBucket = new GalleryUtil.BucketInfo();

    public interface OnRefreshCompleteListener {
        void OnRefreshCompleted(GalleryDataServer gds);
    }

    private GalleryDataServer(Context context) {
        // Keeps the application context, so the singleton never holds an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized GalleryDataServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalleryDataServer(context);
        }
        return sInstance;
    }

    public void setMediaMode(int mode) {
        mMediaMode = mode;
    }

    public void addClientListener(OnRefreshCompleteListener listener) {
        if (listener != null && !mClients.contains(listener)) {
            mClients.add(listener);
        }
    }

    public void removeClient(OnRefreshCompleteListener listener) {
        mClients.remove(listener);
    }

    public void removeAllClients() {
        mClients.clear();
    }

    public void refreshData() {
        // The mode is read once here, so a change during a refresh applies to the next one.
        final int mode = mMediaMode;
        ThreadUtils.postToPool(new Runnable() {
            @Override
            public void run() {
                // Both queries fill this same map and the same all-media bucket.
                final Map<Integer, GalleryUtil.BucketInfo> bucketMap = new HashMap<Integer, GalleryUtil.BucketInfo>();
                final GalleryUtil.BucketInfo bucketAll = new GalleryUtil.BucketInfo();
                final List<GalleryUtil.BucketInfo> buckets = new ArrayList<GalleryUtil.BucketInfo>();
                if ((mode & 1) != 0) {
                    buckets.addAll(GalleryUtil.getPhotos(mContext, bucketMap, bucketAll));
                }
                if ((mode & 2) != 0) {
                    GalleryUtil.getVideos(mContext.getContentResolver(), bucketMap, bucketAll);
                    // Photo buckets come first; any map bucket not yet listed is appended after
                    // them.
                    for (GalleryUtil.BucketInfo bucket : bucketMap.values()) {
                        if (!buckets.contains(bucket)) {
                            buckets.add(bucket);
                        }
                    }
                }
                bucketAll.bucket_id = CUSTOM_BUCKET_ID;
                bucketAll.bucket_display_name = mContext.getString(com.cydelor.gallery.R.string.gallery_string_allphoto_bucketname);
                // The all-media count is its item list size, taken once both queries are done.
                bucketAll.count = bucketAll.innerItem.size();
                // The all-media bucket goes to index 0 unless the list already holds it.
                if (!buckets.contains(bucketAll)) {
                    buckets.add(0, bucketAll);
                }
                // Results are swapped in on the main thread, so readers there see the old list or
                // the new one, never a half-built one.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mDataBuckets = buckets;
                        mCustomBucket = bucketAll;
                        // Iterates a copy, so a listener may add or remove listeners inside its
                        // callback.
                        for (OnRefreshCompleteListener client : new ArrayList<OnRefreshCompleteListener>(mClients)) {
                            client.OnRefreshCompleted(GalleryDataServer.this);
                        }
                    }
                });
            }
        });
    }

    public List<GalleryUtil.BucketInfo> getDataBuckets() {
        // Empty until the first refresh completes; each refresh replaces the list rather than
        // changing it.
        return mDataBuckets;
    }

    public GalleryUtil.BucketInfo getCustomBucket() {
        return mCustomBucket;
    }

    /** The bucket with this id from the last refresh, or null. */
    public GalleryUtil.BucketInfo getBucket(int id) {
        // Linear scan; id -4097 finds the all-media bucket.
        for (GalleryUtil.BucketInfo bucket : mDataBuckets) {
            if (bucket.bucket_id == id) {
                return bucket;
            }
        }
        return null;
    }
}
