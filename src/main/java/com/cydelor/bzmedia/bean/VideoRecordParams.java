package com.cydelor.bzmedia.bean;

/**
 * What VideoRecorder records: output path, source and target size, frame rate, rotation and
 * the encoder flags (the fields of NativeEncodeParam).
 */
public class VideoRecordParams {
    /**
     * Handed to MediaMuxer as the MP4 output path.
     */
    private String output_path;
    private int srcWidth;
    private int srcHeight;
    private int targetWidth;
    private int targetHeight;
    private int videoRotate;
    private int videoRate;
    private boolean needFlipVertical;
    private int pixelFormat;
    private boolean hasAudio;
    private boolean allFrameIsKey;
    private boolean synEncode;

    public String getOutput_path() {
        return output_path;
    }

    public void setOutput_path(String output_path) {
        this.output_path = output_path;
    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    public int getTargetWidth() {
        // A target of 0 or less falls back to the source size, e.g. a target of 0 with a source of
        // 1080 gives 1080.
        return targetWidth > 0 ? targetWidth : srcWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight > 0 ? targetHeight : srcHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public int getVideoRotate() {
        // In degrees; VideoRecorder passes it to MediaMuxer.setOrientationHint.
        return videoRotate;
    }

    public void setVideoRotate(int videoRotate) {
        this.videoRotate = videoRotate;
    }

    public int getVideoRate() {
        // 0 or less makes VideoRecorder use 30 frames a second.
        return videoRate;
    }

    public void setVideoRate(int videoRate) {
        this.videoRate = videoRate;
    }

    public boolean isNeedFlipVertical() {
        // true makes VideoRecorder's BaseProgram draw each frame upside down.
        return needFlipVertical;
    }

    public void setNeedFlipVertical(boolean needFlipVertical) {
        this.needFlipVertical = needFlipVertical;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isAllFrameIsKey() {
        // true makes VideoRecorder ask for a key-frame interval of 0.
        return allFrameIsKey;
    }

    public void setAllFrameIsKey(boolean allFrameIsKey) {
        this.allFrameIsKey = allFrameIsKey;
    }

    public void setSynEncode(boolean synEncode) {
        this.synEncode = synEncode;
    }
}
