/*
 * Holds player and export settings along with their defaults, extending ConfigObservable. The
 * setters for loop, log level, play volume, watermark display and sound off store the value and
 * then call notifyConfigChanged with the property name. The setters for autoPlay, save watermark,
 * target volume, encode mode, target resolution and temp directory only store the value.
 */
package com.cydelor.slideplayersdk.manager;

import android.graphics.Point;

import com.cydelor.slideplayersdk.base.ConfigObservable;

import java.io.Serializable;

public final class SPConfigManager extends ConfigObservable implements Serializable {

    // SlidePlayer
    private int logLevel = 8;
    /**
     * Stays null until setTmpDir is called.
     */
    private String tmpDir;

    // Slide Play
    private boolean loop = true;
    private boolean autoPlay = true;
    private boolean soundOff = false;
    private boolean showWatermark = false;
    /**
     * Defaults to 1; setPlayVolume stores any float exactly as given.
     */
    private float playVolume = 1;

    // Slide Finish
    private boolean saveWatermark = false;
    private float targetVolume = 1;
    private int saveEncodeMode = 1;
    /**
     * Stays null until setTargetResolution is called. The getter returns the same Point reference
     * that was stored, so later changes to that Point show through.
     */
    private Point targetResolution;

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public float getPlayVolume() {
        return playVolume;
    }

    public int getSaveEncodeMode() {
        return saveEncodeMode;
    }

    public Point getTargetResolution() {
        return targetResolution;
    }

    public float getTargetVolume() {
        return targetVolume;
    }

    public String getTmpDir() {
        return tmpDir;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isSaveWatermark() {
        return saveWatermark;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public boolean isSoundOff() {
        return soundOff;
    }

    /**
     * Unlike setLoop, this setter sends no change notification.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLogLevel(int logLevel) {
        // The field is assigned before notifying, so any call to getLogLevel during the
        // notification sees the new value.
        this.logLevel = logLevel;
        notifyConfigChanged("logLevel");
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyConfigChanged("loop");
    }

    public void setPlayVolume(float playVolume) {
        this.playVolume = playVolume;
        notifyConfigChanged("playVolume");
    }

    public void setSaveEncodeMode(int saveEncodeMode) {
        this.saveEncodeMode = saveEncodeMode;
    }

    public void setSaveWatermark(boolean saveWatermark) {
        this.saveWatermark = saveWatermark;
    }
    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
        notifyConfigChanged("showWatermark");
    }
    public void setSoundOff(boolean soundOff) {
        this.soundOff = soundOff;
        notifyConfigChanged("soundOff");
    }

    public void setTargetResolution(Point targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void setTargetVolume(float targetVolume) {
        this.targetVolume = targetVolume;
    }

    public void setTmpDir(String tmpDir) {
        this.tmpDir = tmpDir;
    }
}
