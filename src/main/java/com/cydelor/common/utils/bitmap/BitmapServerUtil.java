package com.cydelor.common.utils.bitmap;

/** Image formats a bitmap server can hand out. */
public class BitmapServerUtil {
    public enum Type {
        /**
         * WEBP is the only format, so a switch over Type needs no other case.
         */
        WEBP
    }
}
