package com.cydelor.mvengine.bean;

/**
 * Kinds of MV element; StaticElement maps its type string to these.
 */
public enum StaticElementType {
    /**
     * StaticElement maps its type string to these names.
     */
    IMAGE,
    MEDIA,
    CLONE_MEDIA
}
