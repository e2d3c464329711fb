package com.cydelor.codecsdk.base.param;

/**
 * Source, destination and the [startTimeMs, endTimeMs] range of a clip.
 */
public class ClipParam {
    public String srcPath;
    public String dstPath;
    /**
     * Both times are in milliseconds and bound the clipped range.
     */
    public long startTimeMs;
    public long endTimeMs;
}
