/*
 * Two-method contract: post hands a Runnable to the executor and quit stops it.
 */
package com.cydelor.codecsdk.base.gl;

public interface GlExecutor {
    void post(Runnable runnable);

    void quit();
}
