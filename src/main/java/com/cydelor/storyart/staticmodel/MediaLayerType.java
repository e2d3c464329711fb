package com.cydelor.storyart.staticmodel;

/**
 * What a static template element currently shows: nothing yet, a picked image or a picked video.
 * StaticElement parcels its ordinal.
 */
public enum MediaLayerType {
    /**
     * StaticElement parcels the ordinal, so reordering or inserting constants changes what stored
     * parcels read back as.
     */
    NONE,
    IMAGE,
    VIDEO
}
