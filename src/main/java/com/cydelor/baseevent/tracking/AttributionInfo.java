/*
 * Holder of eight attribution strings that can only be written. Each field has a setter and no
 * getter, so toString is the only way the values leave the object. Fields that are never set stay
 * null.
 */
package com.cydelor.baseevent.tracking;

public final class AttributionInfo {

    private String trackerToken;
    private String trackerName;
    private String network;
    private String campaign;
    private String adgroup;
    private String creative;
    private String clickLabel;
    private String adid;

    public final void setAdgroup(String adgroup) {
        this.adgroup = adgroup;
    }

    public final void setAdid(String adid) {
        this.adid = adid;
    }

    public final void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public final void setClickLabel(String clickLabel) {
        this.clickLabel = clickLabel;
    }

    public final void setCreative(String creative) {
        this.creative = creative;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public final void setTrackerToken(String trackerToken) {
        this.trackerToken = trackerToken;
    }

    @Override
    public String toString() {
        // Fields are printed in a fixed order as name:value with no quotes. With only network set
        // to "x", the output begins "trackerToken:null,trackerName:null,network:x,adgroup:"
        // appears later after campaign.
        return "trackerToken:" + trackerToken + ",trackerName:" + trackerName + ","
                + "network:" + network + ",campaign:" + campaign + ",adgroup:" + adgroup + ","
                + "creative:" + creative + ",clickLabel:" + clickLabel + ",adid:" + adid;
    }
}
