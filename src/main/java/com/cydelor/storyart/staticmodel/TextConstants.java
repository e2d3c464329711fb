package com.cydelor.storyart.staticmodel;

/**
 * Template sizes (constraint constants, font sizes) are given for a canvas this many units wide.
 */
public class TextConstants {
    /**
     * A size given for this width counts twice on a 1500-px canvas and half on a 375-px one.
     */
    public static final int DEFAULT_WIDTH = 750;
}
