/*
 * Lists six element kinds as plain constants, with NONE among them.
 */
package com.cydelor.storyart.bean;

public enum StaticElementType {

    MEDIA,
    TEXT,
    IMAGE,
    ANIMATION_TEXT,
    NONE,
    CLONEIMAGE

}
