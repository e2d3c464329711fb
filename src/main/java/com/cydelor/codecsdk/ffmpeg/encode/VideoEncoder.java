/*
 * Saves NV21 video frames to a file through a native encoder handle created at construction.
 * startEncode builds a NativeEncodeParam from the EncodeParam and starts recording. encodeFrame
 * pushes raw frame bytes only while status is 400, stopEncode stops recording, and release frees
 * the handle. status and frameCount are inherited fields shared by these methods: a successful
 * start leaves status at 400, and a failed start sets it to 5.
 */
package com.cydelor.codecsdk.ffmpeg.encode;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.core.BaseVideoEncoder;
import com.cydelor.codecsdk.base.debug.DebugTag;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.nativecodec.NativeEncodeEngine;
import com.cydelor.nativecodec.NativeEncodeParam;

/**
 * 使用C编解码库进行帧编码保存
 */
public final class VideoEncoder extends BaseVideoEncoder {
    private static final String TAG = "VideoEncodeFF";

    /**
     * Native encoder handle. It is zero after release, and release skips the native call when it
     * is already zero.
     */
    private long nativeHandle;

    public VideoEncoder(Context context) {
        super(context);
        codecType = 2;
        debugTag = DebugTag.create("Encode-FFmpeg", "保存");
        initEncoder();
    }

    private void initEncoder() {
        // The handle is created and initialized in the constructor, so each instance owns a native
        // encoder from construction until release.
        nativeHandle = NativeEncodeEngine.create(context, false);
        NativeEncodeEngine.init(nativeHandle);
    }

    @Override
    public boolean encodeFrame(VideoFrame frame) {
        // 仅支持 NV21 格式
        if (frame.getFormat() != 7) {
            LogUtils.error(TAG, TAG + ": invalid pixel format, only NV21 is Supported");
            return false;
        }

        // Frames that arrive after finishing or before startEncode are dropped but still report
        // true; only a wrong pixel format returns false.
        if (status == 5) {
            LogUtils.debug(TAG, "encode is finish!");
            return true;
        } else if (status != 400) {
            LogUtils.debug(TAG, "encode is not started!");
            return true;
        }

        // frameCount counts only the frames actually handed to the native encoder.
        frameCount++;
        NativeEncodeEngine.addVideoData(nativeHandle, frame.getData());
        LogUtils.debug(TAG, "encode addVideoData, frame index:" + frameCount);
        return true;
    }

    @Override
    public void release() {
        // The native handle is freed between prepareRelease and finishRelease, then zeroed so a
        // second release does not free it again.
        prepareRelease();
        if (nativeHandle != 0) {
            NativeEncodeEngine.release(nativeHandle);
        }
        nativeHandle = 0;
        finishRelease();
    }

    @Override
    public void releaseGL() {
        NativeEncodeEngine.glReleaseIfNeeded(nativeHandle);
    }

    @Override
    public boolean startEncode(EncodeParam encodeParam) {
        // prepareStart runs even when false is returned below for an empty save path or an encode
        // already in progress.
        prepareStart();

        if (TextUtils.isEmpty(encodeParam.savePath)) {
            return false;
        }

        if (status == 400) {
            LogUtils.debug(TAG, "encode is already working!, please stop encode before restart!");
            return false;
        }

        // status becomes 400 before the native start, so the failure branch below must move it to
        // 5 itself.
        status = 400;
        currentParam = encodeParam;

        // 处理目标文件夹
        if (!FileUtil.parentDirExists(encodeParam.savePath)) {
            FileUtil.createParentDir(encodeParam.savePath);
        }

        // 构建编码信息
        NativeEncodeParam params = new NativeEncodeParam();
        params.outputPath = currentParam.savePath;
        params.srcWidth = currentParam.srcWidth;
        params.srcHeight = currentParam.srcHeight;
        // The target size is rounded down to a multiple of 16; for example, a width of 1080
        // becomes 1080 - 8 = 1072, while srcWidth and srcHeight keep the input size.
        params.targetWidth = currentParam.srcWidth - currentParam.srcWidth % 16;
        params.targetHeight = currentParam.srcHeight - currentParam.srcHeight % 16;
        params.videoRate = currentParam.videoRate;
        params.videoRotate = currentParam.videoRotate;

        params.hasAudio = false;
        params.sampleRate = 0;
        params.nbSamples = 0;
        params.needFlipVertical = false;
        params.allFrameIsKey = false;
        params.synEncode = true;
        params.pixelFormat = 1;
        params.extraFilterParam = null;

        // 模式 0 按分辨率计算，模式 1、2 使用固定值 23
        params.bitRateMode = currentParam.bitRateMode;
        // Any mode other than 0, 1 or 2 leaves bitRateValue unset by this method.
        if (currentParam.bitRateMode == 0) {
            params.bitRateValue = calculateBitRate(currentParam.srcWidth, currentParam.srcHeight);
        } else if (currentParam.bitRateMode == 1) {
            params.bitRateValue = 23;
        } else if (currentParam.bitRateMode == 2) {
            params.bitRateValue = 23;
        }

        LogUtils.debug(TAG, "encode startEncode: " + params.outputPath);
        boolean ret = NativeEncodeEngine.startRecord(nativeHandle, params);
        // On a failed start the error is reported, the partial output deleted and false returned.
        if (!ret) {
            // 开始编码失败
            LogUtils.error(TAG, "encode start failure!");
            notifyError(TAG, 1001, ErrorMessages.getMessage(1001));
            // Status 5 makes later encodeFrame calls return early, and the native recorder is
            // still told to stop.
            status = 5;
            CommonFileUtil.deleteFile(encodeParam.savePath);
            stopEncoder();
        }
        return ret;
    }

    @Override
    public void stopEncode() {
        stopEncoder();
    }

    /**
     * Shared by stopEncode and the failed-start path; it does not change status.
     */
    private void stopEncoder() {
        NativeEncodeEngine.stopRecord(nativeHandle);
        LogUtils.debug(TAG, "encode stopEncode");
    }

}
