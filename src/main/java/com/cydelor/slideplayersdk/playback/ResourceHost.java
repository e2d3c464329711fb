package com.cydelor.slideplayersdk.playback;

import com.cydelor.slideplayersdk.param.ResCropParam;
import com.cydelor.slideplayersdk.param.SPResParam;

/**
 * Adds, replaces and toggles resources; addResource returns the ID later passed to
 * setLayerEnabled.
 */
public interface ResourceHost {

    /**
     * Add the resource and return the resource ID.
     */
    int addResource(ResCropParam resource);

    /**
     * Replace the resource
     */
    void replaceRes(SPResParam resource);

    /**
     * Set resource layer visible
     *
     * @param resId   resource Id
     * @param visible visibility
     */
    void setLayerEnabled(int resId, boolean visible);

}
