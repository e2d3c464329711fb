/*
 * Declares three constants, none, image and text, with no fields or behavior.
 */
package com.cydelor.slideplayerdemo.bean;

public enum SlideResInfoType {

    none(),
    image(),
    text(),
}
