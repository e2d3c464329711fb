/*
 * Wraps a native audio decode cache addressed by a long handle from
 * NativeAudioDecodeCacheCore.create, forwarding each call with that handle. A handle of 0 means
 * released: dequeueBuffer, flush, seek, startDecode and the getters then do nothing or return
 * false or 0, while loadResource, registerFrameUploader and setFrameCacheCount forward the handle
 * as is.
 */
package com.cydelor.codecsdk.ffmpeg.cache;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.AudioFrameReceiver;
import com.cydelor.nativecodec.NativeAudioDecodeCacheCore;

/**
 *  Audio decoded frames cache.
 */
public class AudioDecodeCache {

    private long nativeHandle = 0;
    private Context context;

    public AudioDecodeCache(Context context) {
        this.context = context;
        createNative();
    }

    private void createNative() {
        nativeHandle = NativeAudioDecodeCacheCore.create(context);
    }

    /**
     * FFmpegAudioDecoder plays its receiver's front buffer only when this returns true, and checks
     * for end of playback when it returns false.
     */
    public boolean dequeueBuffer() {
        if (0 != nativeHandle) {
            return NativeAudioDecodeCacheCore.dequeueAudioBuffer(nativeHandle);
        }
        return false;
    }

    public void release() {
        if (0 != nativeHandle) {
            NativeAudioDecodeCacheCore.destroy(nativeHandle);
            // Zeroing the handle makes a second release a no-op and turns the guarded calls into
            // no-ops.
            nativeHandle = 0;
        }
    }

    /**
     *  Flush the decoder buffer.
     **/
    public void flush(){
        if(0 != nativeHandle){
            NativeAudioDecodeCacheCore.flush(nativeHandle);
        }
    }

    public int getChannelCount(){
        if(0 != nativeHandle){
            return NativeAudioDecodeCacheCore.getChannelCounts(nativeHandle);
        }
        return 0;
    }

    public int getSampleRate(){
        if(0 != nativeHandle){
            return NativeAudioDecodeCacheCore.getSampleRate(nativeHandle);
        }
        return 0;
    }

    /**
     * Load audio resource.
     * @param path
     * @return Success: 0; Failed: < 0
     */
    public int loadResource(String path){
        // The native status is 0 on success and negative on failure; FFmpegAudioDecoder turns a
        // negative value into error -1001.
        return NativeAudioDecodeCacheCore.loadRes(nativeHandle, path);
    }

    /**
     *  Register the audio frame receiver. uploading the single frame audio data to java layer.
     * @param frameReceiver
     */
    public void registerFrameUploader(AudioFrameReceiver frameReceiver) {
        NativeAudioDecodeCacheCore.registerFrameUploader(nativeHandle, frameReceiver);
    }

    public void seek(float milsTimeStamp){
        if (0 != nativeHandle) {
            NativeAudioDecodeCacheCore.seek(nativeHandle, milsTimeStamp);
        }
    }

    /**
     * Set the count of cached frames.
     *
     * @param cacheCount
     */
    public void setFrameCacheCount(int cacheCount) {
        NativeAudioDecodeCacheCore.setFrameCacheCounts(nativeHandle, cacheCount);
    }

    /**
     * Start the audio extraction and decoding
     **/
    public void startDecode() {
        if (0 != nativeHandle) {
            NativeAudioDecodeCacheCore.startDecode(nativeHandle);
        }
    }
}
