/*
 * Adds no members and only gives the same analytics contract its own type.
 */
package com.cydelor.baseevent;

public interface ExtendedAnalyticsProvider extends AnalyticsProvider {

}
