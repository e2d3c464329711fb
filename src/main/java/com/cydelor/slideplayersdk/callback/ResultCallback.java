package com.cydelor.slideplayersdk.callback;

/**
 * Return the result interface
 */
public interface ResultCallback<T> {
    /**
     * Return the result
     *
     * @param data The data returned
     * @param err  The return code
     * @param msg  The informational message
     */
    void onResult(T data, int err, String msg);
}
