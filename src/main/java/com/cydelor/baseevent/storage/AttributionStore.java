package com.cydelor.baseevent.storage;

import android.content.Context;

import com.cydelor.baseevent.tracking.AttributionInfo;

/**
 * Keeps the latest attribution in the "app_data" storage under "adjust_attribution", the entry
 * AdjustAnalytics reads back at start. AttributionInfo has no getters, so its text is stored.
 */
public class AttributionStore {
    /**
     * A single eager instance, shared by every caller.
     */
    private static final AttributionStore INSTANCE = new AttributionStore();

    public static AttributionStore getInstance() {
        return INSTANCE;
    }

    public void save(Context context, AttributionInfo info) {
        // Overwrites the previous entry, so only the latest attribution is kept, as whatever
        // toString gives.
        StorageWriter.putAppData(context, "adjust_attribution", info.toString());
    }
}
