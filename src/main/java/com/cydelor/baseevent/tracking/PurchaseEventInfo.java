/*
 * Mutable carrier for one purchase, which AnalyticsProvider receives through registerCallback or
 * trackSubscription. Only six of the sixteen fields have accessors: adjustEventToken, afContentId,
 * afContentType, afRevenue, eventCurrency and productId. The other ten are never assigned in this
 * class, so they keep their defaults (null, 0 or false) and show up only in toString.
 */
package com.cydelor.baseevent.tracking;

public final class PurchaseEventInfo {
    private String adjustEventToken;
    private String appsflyerId;
    private String orderId;
    private String productId;
    /**
     * Price is a String while the quantity is an int, so no arithmetic is done here.
     */
    private String price;
    /**
     * Has no setter, so it always reads 0.
     */
    private int productNum;
    private String eventCurrency;
    /**
     * Has no setter, so it always reads false.
     */
    private boolean ifBuyOut;
    /**
     * Has no setter, so it always reads 0.
     */
    private long purchaseTime;
    private String purchaseToken;
    private String token;
    private String afContentId;
    private String afContentType;
    /**
     * Revenue is kept as text and is not parsed or checked.
     */
    private String afRevenue;
    private String afQuantity;
    private String idfa;

    public final void setAdjustEventToken(String adjustEventToken) {
        this.adjustEventToken = adjustEventToken;
    }

    public final String getAdjustEventToken() {
        return this.adjustEventToken;
    }

    public final String getAfContentId() {
        return this.afContentId;
    }

    public final void setAfContentId(String afContentId) {
        this.afContentId = afContentId;
    }

    public final String getAfContentType() {
        return this.afContentType;
    }

    public final void setAfContentType(String afContentType) {
        this.afContentType = afContentType;
    }

    public final String getAfRevenue() {
        return this.afRevenue;
    }

    public final void setAfRevenue(String afRevenue) {
        this.afRevenue = afRevenue;
    }

    public final String getEventCurrency() {
        return this.eventCurrency;
    }

    public final void setEventCurrency(String eventCurrency) {
        this.eventCurrency = eventCurrency;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields in declaration order inside braces with no quoting, so a null
        // and the text "null" look the same. A new object prints
        // "{adjustEventToken:null,...,productNum:0,...,ifBuyOut:false,purchaseTime:0,...,idfa:null}".
        return "{" +
                "adjustEventToken:" + adjustEventToken +
                "," +
                "appsflyerId:" + appsflyerId +
                "," +
                "orderId:" + orderId +
                "," +
                "productId:" + productId +
                "," +
                "price:" + price +
                "," +
                "productNum:" + productNum +
                "," +
                "eventCurrency:" + eventCurrency +
                "," +
                "ifBuyOut:" + ifBuyOut +
                "," +
                "purchaseTime:" + purchaseTime +
                "," +
                "purchaseToken:" + purchaseToken +
                "," +
                "token:" + token +
                "," +
                "afContentId:" + afContentId +
                "," +
                "afContentType:" + afContentType +
                "," +
                "afRevenue:" + afRevenue +
                "," +
                "afQuantity:" + afQuantity +
                "," +
                "idfa:" + idfa +
                "}";
    }
}
