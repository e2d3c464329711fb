/*
 * Muxes an encoded video with audio sources into a target file through a native muxer handle
 * created at construction. startMux copies the paths out of MediaParam and runs muxFiles. muxFiles
 * reports status 0 and forwards native progress and failures. Unless a failure was reported, it
 * ends with status 3 if cancelled and 2 otherwise.
 */
package com.cydelor.codecsdk.ffmpeg.mux;

import android.content.Context;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.nativecodec.NativeActionCallback;
import com.cydelor.nativecodec.NativeMediaEditor;
import com.cydelor.nativecodec.NativeVideoMuxer;

/**
 * 使用C编解码库进行视频合成和混音
 */

public final class VideoMuxer extends com.cydelor.codecsdk.base.codec.VideoMuxer {

    private long muxHandle = 0;

    public VideoMuxer(Context context) {
        super(context);
        muxHandle = NativeVideoMuxer.create(context);
    }

    private void muxFiles() {
        int size = sourcePaths.size();
        // sourcePaths is copied into a String array because the native mux takes an array.
        String[] src = new String[size];
        for (int i = 0; i < size; i++) {
            src[i] = sourcePaths.get(i);
        }

        notifyStatus(0);

        // A one-element array lets the anonymous callback record a failure; the flag is read once
        // mux returns.
        final boolean[] success = {true};
        NativeVideoMuxer.mux(muxHandle, targetPath, videoPath, src, defaultValue, new NativeActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
                success[0] = false;
                notifyError(1002, ErrorMessages.getMessage(1002));
            }

            @Override
            public void onProgress(float tick) {
                notifyProgress(tick);
                // Cancellation is noticed only on a progress tick, which then asks the native side
                // to exit the running command.
                if (cancelled) {
                    NativeMediaEditor.exitCmd();
                }
            }
        });

        if (success[0]) {
            if (cancelled) {
                notifyStatus(3);
            } else {
                notifyStatus(2);
            }
        }
    }


    @Override
    public void destroy() {
        NativeVideoMuxer.destroy(muxHandle);
        // The handle is zeroed after the native destroy.
        muxHandle = 0;
    }

    @Override
    public void startMux(MediaParam param) {
        // MediaParam fields are reused: key is the encoded video, values the audio sources and
        // value the target path.
        videoPath = param.key;
        sourcePaths = param.values;
        targetPath = param.value;
        defaultValue = param.defaultValue;
        muxFiles();
    }

    @Override
    public void setAudioMode(int audioMode) {
        // The mode is stored by the superclass and also pushed to the native muxer.
        super.setAudioMode(audioMode);
        NativeVideoMuxer.setAudioMode(muxHandle, audioMode);
    }

}
