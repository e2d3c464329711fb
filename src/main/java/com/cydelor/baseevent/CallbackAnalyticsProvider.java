/*
 * Analytics contract plus one method that reports a callback id string.
 */
package com.cydelor.baseevent;

public interface CallbackAnalyticsProvider extends AnalyticsProvider {

    void reportCallbackId(String callbackId);

}
