/*
 * An intent extra key and its string values, each naming the screen or entry point that opened the
 * subscription flow. The eight values "1" to "8" are distinct, so receivers can compare them with
 * equals.
 */
package com.cydelor.storyart.common.bean;

public class IntentKeys {
    public static final String KEY_SUBSCRIBE_FROM = "key_subs_from";
    public static final String VALUE_SUBSCRIBE_SPLASH = "1";
    public static final String VALUE_SUBSCRIBE_SECRETENTION = "2";
    public static final String VALUE_SUBSCRIBE_SETTING = "3";
    public static final String VALUE_SUBSCRIBE_SETTING_WATERMARK = "4";
    public static final String VALUE_SUBSCRIBE_STORE = "5";
    public static final String VALUE_SUBSCRIBE_RESOURCE = "6";
    public static final String VALUE_SUBSCRIBE_FLOATBUTTON_MAINPAGE = "7";
    public static final String VALUE_SUBSCRIBE_EDIT_WATERMARK = "8";
}
