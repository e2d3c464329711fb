package com.cydelor.codecsdk.base.bean;

/**
 * Duration (ms) and bitrate of an audio track.
 */
public class AudioInfo {
    /**
     * Both fields are zero until whoever reads the track sets them.
     */
    public long duration;
    public int bitrate;
}
