/*
 * Wraps a native video decode cache addressed by a long handle from
 * NativeVideoDecodeCacheCore.create, forwarding each call with that handle. A handle of 0 means
 * released: flush, setScaleRatio and the position getters then do nothing or return 0, while the
 * other calls forward the handle as is.
 */
package com.cydelor.codecsdk.ffmpeg.cache;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.nativecodec.NativeVideoDecodeCacheCore;

/**
 * Video decode cache.
 *
 */

public class VideoDecodeCache {

    private Context context;
    private long nativeHandle = 0;
    private int seekMode;
    private int cacheMode;

    public VideoDecodeCache(Context context) {
        this.context = context;
        createNative();
    }

    private void createNative() {
        nativeHandle = NativeVideoDecodeCacheCore.create(context);
    }

    public void release() {
        if (0 != nativeHandle) {
            NativeVideoDecodeCacheCore.destroy(nativeHandle);
            // Zeroing the handle makes a second release a no-op and turns the guarded calls into
            // no-ops.
            nativeHandle = 0;
        }
    }

    public boolean findFrame(long pts, long dts) {
        // Passes both timestamps to the native lookup and returns its answer unchanged.
        return NativeVideoDecodeCacheCore.findOneVideoFrame(nativeHandle, pts, dts);
    }

    public void flush() {
        if (0 != nativeHandle) {
            NativeVideoDecodeCacheCore.flush(nativeHandle);
        }
    }

    /**
     * @return Unit: ms, 视频当前位置
     */
    public long getCurrentPos() {
        if (0 != nativeHandle) {
            return NativeVideoDecodeCacheCore.getCurrentPos(nativeHandle);
        }
        return 0;
    }

    /**
     *  PTS区间的左侧值。
     *
     * @return Unit:ms
     */
    public int getPtsLeft() {
        // With getPtsRight this gives the bounds in ms of the native PTS interval; after release
        // both read 0, the same as an interval starting at 0.
        if (0 != nativeHandle) {
            return NativeVideoDecodeCacheCore.getPtsLeft(nativeHandle);
        }
        return 0;
    }

    /**
     * PTS区间右侧的值
     *
     * @return Unit:ms
     */
    public int getPtsRight() {
        if(0 != nativeHandle){
            return NativeVideoDecodeCacheCore.getPtsRight(nativeHandle);
        }
        return 0;
    }

    /**
     * @param path
     * @return Success: true.
     */
    public boolean loadResource(String path) {
        int statusCode = NativeVideoDecodeCacheCore.loadRes(nativeHandle, path);
        // Only a native status of exactly 0 counts as success; any other code gives false.
        return statusCode == 0;
    }

    public void registerFrameUploader(DecodeFrameReceiver frameReceiver) {
        NativeVideoDecodeCacheCore.registerFrameUploader(nativeHandle, frameReceiver);
    }

    /**
     * Seek to specified time position
     *
     * @param milsTimeStamp unit：milliseconds
     */
    public void seek(float milsTimeStamp){

        // The float milliseconds go straight to the native seek, with no handle check.
        NativeVideoDecodeCacheCore.seek(nativeHandle, milsTimeStamp);
    }

    /**
     * Set the cache size of video frames.
     *
     * @param cacheCount
     */
    public void setFrameCacheCount(int cacheCount) {
        NativeVideoDecodeCacheCore.setFrameCacheCounts(nativeHandle, cacheCount);
    }

    /**
     * Set the decode video output scale ratio.
     *
     * @param ratio
     */
    public void setScaleRatio(float ratio) {
        if (0 != nativeHandle) {
            NativeVideoDecodeCacheCore.setVideoScaleRatio(nativeHandle, ratio);
        }
    }

    /**
     * Start data caching.
     */
    public void startDecode() {
        NativeVideoDecodeCacheCore.startDecode(nativeHandle);
    }

    /**
     * Keeps the native side decoding after a seek or while the cache fills.
     */
    public void decodeNext() {
        // Makes the same native call as startDecode, so the two behave alike.
        startDecode();
    }

    public void setSeekMode(int seekMode) {
        this.seekMode = seekMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }
}
