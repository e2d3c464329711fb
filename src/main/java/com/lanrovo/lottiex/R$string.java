/*
 * Holds a fixed int id for an app_name string resource, and the class cannot be instantiated.
 */
package com.lanrovo.lottiex;

/**
 * 字符串
 */
public final class R$string {

    public static final int app_name = 0x7f10001c;

    private R$string() {
    }
}
