package com.cydelor.codecsdk.base.param;

/**
 * Output path, frame size, frame rate, rotation and bitrate mode of an encode.
 */
public class EncodeParam {
    public String savePath;
    public int srcWidth;
    public int srcHeight;
    public int videoRate;
    public int videoRotate;
    public int bitRateMode;
    public String tmpFileDir;

    /**
     * A field-by-field copy. The strings are shared, which needs no deep copy because Java strings
     * are immutable.
     */
    public EncodeParam copy() {
        EncodeParam param = new EncodeParam();
        param.savePath = savePath;
        param.srcWidth = srcWidth;
        param.srcHeight = srcHeight;
        param.videoRate = videoRate;
        param.videoRotate = videoRotate;
        param.bitRateMode = bitRateMode;
        param.tmpFileDir = tmpFileDir;
        return param;
    }
}
