package com.cydelor.mvengine.bean;

/**
 * Media layer kind of an MV element; StaticElement stores its ordinal.
 */
public enum MediaLayerType {
    /**
     * StaticElement stores the ordinal, so new constants go after NONE to keep stored values
     * meaning the same.
     */
    NONE
}
