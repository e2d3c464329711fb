/*
 * Analytics contract plus one method that reports a log id string.
 */
package com.cydelor.baseevent;

public interface LoggingAnalyticsProvider extends AnalyticsProvider {

    void reportLogId(String logId);

}
