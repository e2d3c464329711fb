package com.cydelor.nativecodec;

/**
 * Settings handed to NativeEncodeEngine.startRecord.
 */
public class NativeEncodeParam {
    /**
     * All fields start at Java defaults (0, false, null). The caller sets every one it needs
     * before startRecord.
     */
    public String outputPath;
    public int srcWidth;
    public int srcHeight;
    public int targetWidth;
    public int targetHeight;
    public int videoRate;
    public int videoRotate;
    public boolean hasAudio;
    public int sampleRate;
    public int nbSamples;
    public boolean needFlipVertical;
    public boolean allFrameIsKey;
    public boolean synEncode;
    public int pixelFormat;
    public String extraFilterParam;
    public int bitRateMode;
    public int bitRateValue;
}
