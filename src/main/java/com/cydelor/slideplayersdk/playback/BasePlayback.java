/*
 * Abstract base that joins the Playback control calls with ResourceHost resource management, and
 * adds abstract access to template info, playback speed and a config manager.
 */
package com.cydelor.slideplayersdk.playback;

import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.manager.SPConfigManager;

public abstract class BasePlayback implements Playback, ResourceHost {

    /**
     * Get template info
     */
    public abstract SlideInfo getPlaybackInfo();

    /**
     * Set playback speed
     */
    @Deprecated
    public abstract void setSpeed(float speed);

    /**
     * Get config manager
     */
    public abstract SPConfigManager getConfigManager();
}
