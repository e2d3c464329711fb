package com.cydelor.storyart.bean;

/**
 * A finished home download, as observed under HOME_DOWNLOAD_SUCCESS_KEY: the row's resource type
 * and the item's position in it.
 */
public class ResoureDownLiveData {
    /**
     * Both fields are fixed at construction, so each finished download posts a new instance.
     */
    private final int resourceType;
    private final int position;

    public ResoureDownLiveData(int resourceType, int position) {
        this.resourceType = resourceType;
        this.position = position;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getPosition() {
        return position;
    }
}
