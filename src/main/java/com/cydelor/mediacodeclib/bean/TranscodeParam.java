/*
 * Holds the settings for one transcode job (output size, crop area, rotation handling, audio
 * removal, bitrate and source and destination paths) as public mutable fields. The nested builder
 * collects values through chained setters, each of which returns the same builder. build then
 * copies every builder field into a new param object, so later setter calls never alter a param
 * that was already built.
 */
package com.cydelor.mediacodeclib.bean;

import android.graphics.RectF;

public class TranscodeParam {

    public int outputWidth;
    public int outputHeight;
    public RectF cropArea = null;
    public boolean needDealWithRotation;
    public int videoRotate;
    public boolean removeAudio;
    /**
     * The -1 default holds only for objects made with new directly; build overwrites it with the
     * builder's value, which is 0 unless setBitrate was called.
     */
    public int bitrate = -1;
    public String srcPath;
    public String dstPath;

    /**
     * Builder fields start at Java defaults (0, false, null), and build passes any unset value
     * through unchanged. For example, skipping setOutputWidth yields outputWidth 0.
     */
    public static final class TranscodeParamBuilder {
        int outputWidth;
        int outputHeight;
        // No setter exists; the built param always gets null here.
        RectF cropArea;
        boolean needDealWithRotation;
        int videoRotate;
        int bitrate;
        boolean removeAudio;
        public String srcPath;
        public String dstPath;

        public TranscodeParamBuilder setOutputWidth(int outputWidth) {
            this.outputWidth = outputWidth;
            return this;
        }

        public TranscodeParamBuilder setOutputHeight(int outputHeight) {
            this.outputHeight = outputHeight;
            return this;
        }

        public TranscodeParamBuilder setNeedDealWithRotation(boolean needDealWithRotation) {
            this.needDealWithRotation = needDealWithRotation;
            return this;
        }

        public TranscodeParamBuilder setVideoRotate(int videoRotate) {
            this.videoRotate = videoRotate;
            return this;
        }

        public TranscodeParamBuilder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public TranscodeParamBuilder setRemoveAudio(boolean removeAudio) {
            this.removeAudio = removeAudio;
            return this;
        }

        public TranscodeParamBuilder setSrcPath(String srcPath) {
            this.srcPath = srcPath;
            return this;
        }

        public TranscodeParamBuilder setDstPath(String dstPath) {
            this.dstPath = dstPath;
            return this;
        }

        /**
         * Each call makes a fresh object, so one builder can produce several independent params.
         * Nothing is validated here: null paths or zero sizes reach the result as they are.
         */
        public TranscodeParam build() {
            TranscodeParam transcodeParam = new TranscodeParam();
            transcodeParam.outputWidth = this.outputWidth;
            transcodeParam.cropArea = this.cropArea;
            transcodeParam.videoRotate = this.videoRotate;
            transcodeParam.outputHeight = this.outputHeight;
            transcodeParam.needDealWithRotation = this.needDealWithRotation;
            transcodeParam.bitrate = this.bitrate;
            transcodeParam.removeAudio = this.removeAudio;
            transcodeParam.srcPath = this.srcPath;
            transcodeParam.dstPath = this.dstPath;
            return transcodeParam;
        }
    }
}
