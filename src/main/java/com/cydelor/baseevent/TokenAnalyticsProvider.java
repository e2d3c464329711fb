/*
 * Analytics contract plus one method that reports a token id string.
 */
package com.cydelor.baseevent;

public interface TokenAnalyticsProvider extends AnalyticsProvider {

    /**
     * 上报Token
     */
    void reportToken(String tokenId);

}
