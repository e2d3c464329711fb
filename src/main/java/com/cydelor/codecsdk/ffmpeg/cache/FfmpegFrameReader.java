/*
 * Reads decoded video frames for a list of timestamps through a native decode engine handle,
 * either in one pass on a background handler queue or one frame at a time on the caller's thread.
 * start resolves the uri to a path, then initDecodeEngine reads the video info and builds the NV21
 * frame receiver. After that, initFrameReceiver creates and opens the native engine with that
 * receiver registered, and startReading runs last. Each native decode writes into the receiver,
 * and getFrame wraps the receiver's front buffer in one reused VideoFrame. engineLock guards
 * engineHandle between the decode loop and destroy.
 */
package com.cydelor.codecsdk.ffmpeg.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.core.BaseFrameReader;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.handler.HandlerQueue;
import com.cydelor.codecsdk.base.util.UriUtils;
import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.nativecodec.NativeDecodeEngine2;

/**
 * DESC： 直接拿到ﬀmpeg解码的帧，和缓存无关
 */
public final class FfmpegFrameReader extends BaseFrameReader {

    private String videoPath;
    private long engineHandle;
    private DecodeFrameReceiver frameReceiver;
    private HandlerQueue handler;
    /**
     * Held around the native calls on engineHandle in decodeFrames and destroy, so destroy waits
     * for a decode already in progress before it zeroes the handle.
     */
    private final Object engineLock = new Object();

    // 视频帧
    private VideoFrame currentFrame;

    public FfmpegFrameReader(Context context, int decodeType) {
        super(context, decodeType);
    }


    // ****************************** backgroundThread  ******************************

    private void initDecodeHandler() {
        // handlerQueue thread
        String name = "handlerQueue-VideoFrameReader-FF" + this.hashCode();
        // The name includes hashCode, so each reader's queue thread gets a distinct name.
        handler = new HandlerQueue(name);
        handler.setCallback(new HandlerQueue.Callback() {
            @Override
            public void handleMessage(Message message) {
                // Only message code 2 is handled; it runs the whole decode loop on this queue's
                // thread.
                switch (message.what) {
                    case 2:
                        decodeFrames();
                        break;
                }
            }
        });
    }

    private void releaseFrameReceiver() {
        if (frameReceiver != null) {
            frameReceiver.destroy();
        }
        frameReceiver = null;
    }

    /**
     * Decodes frameTimes in order, removes each time from pendingFrameTimes and hands the frame to
     * frameListener. When stopped is set, the loop ends early and the pending set is cleared. When
     * a restart is requested, the pending set is refilled and decoding goes back to the first
     * time. After the loop the native engine is destroyed and decoding is cleared, so each engine
     * serves one pass.
     */
    private void decodeFrames() {
        if (0 == engineHandle) {
            return;
        }
        final int size = frameTimes.size();
        for (int i = 0; i < size; i++) {
            if (stopped) {
                // 释放资源，终止解码
                pendingFrameTimes.clear();
                break;
            }

            if (restartRequested) {
                // 重新初始化
                pendingFrameTimes.clear();
                pendingFrameTimes.addAll(frameTimes);
                restartRequested = false;
                // This is set to 0, not -1, because the current iteration then uses index 0 before
                // the loop increments it; for example, a restart seen at i = 5 decodes
                // frameTimes[0] next.
                i = 0;
            }

            // 解码帧
            long time = frameTimes.get(i);
            VideoFrame videoFrame;
            synchronized (engineLock) {
                // Checked again under the lock because destroy may have zeroed the handle since
                // the check at the top.
                if (0 == engineHandle) {
                    break;
                }
                // Each time is multiplied by 1000 for the engine, so 40 becomes 40000; the decoded
                // frame lands in frameReceiver.
                NativeDecodeEngine2.decodeVideo(engineHandle, time * 1000);
                // 获取视频帧
                videoFrame = getFrame(time);
            }
            // 解码过的从容器移除
            pendingFrameTimes.remove(time);

            // 返回当前帧的数据
            if (frameListener != null) {
                // videoFrame is null while the receiver has no buffer yet.
                frameListener.onFrameAvailable(this, videoFrame);
            }
        }

        synchronized (engineLock) {
            if (engineHandle != 0) {
                NativeDecodeEngine2.destroy(engineHandle);
                engineHandle = 0;
            }
        }
        decoding = false;
    }

    // ****************************** init  ******************************

    private void initDecodeEngine(String videoPath) {
        // Builds the frame receiver: it loads videoInfo for the path and sizes an NV21 buffer to
        // its width and height. It must run before the native engine is created so that a receiver
        // exists to register.
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.error("VideoFrameReaderFF", "video res path is null! init Native engine error");
            return;
        }

        Uri uri = Uri.parse(videoPath);
        loadVideoInfo(uri);
        float rate = videoInfo.frameRate;
        frameReceiver = new DecodeFrameReceiver();

        // 不转置
        frameReceiver.initNV21Buffer(videoInfo.width, videoInfo.height);
    }

    private void initFrameReceiver(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.error("VideoFrameReaderFF", "video res path is null! init Native engine error");
            return;
        }

        // Creates the engine, registers frameReceiver and then opens the path. A non-zero init
        // result reports error 101, but engineHandle stays set.
        engineHandle = NativeDecodeEngine2.create(context, false);
        NativeDecodeEngine2.registerFrameUploader(engineHandle, frameReceiver);

        boolean isOpenSuc = NativeDecodeEngine2.init(engineHandle, videoPath) == 0;
        if (!isOpenSuc) {
            notifyError(101, ErrorMessages.getMessage(101));
        }

        // The background queue is only created when sync mode is off, and at most once per reader.
        if (!isSyncMode() && handler == null) {
            initDecodeHandler();
        }
    }




    // ****************************** getFrame ******************************

    private void updateCurrentFrame(long currentFrame) {
        if (frameReceiver == null) {
            return;
        }
        // Size and rotation are fixed on the first call; later calls only replace the data and the
        // timestamp.
        if (this.currentFrame == null) {
            this.currentFrame = new VideoFrame(frameReceiver.getWidth(), frameReceiver.getHeight());
            this.currentFrame.setRotation(videoInfo.rotation);
        }
        if (frameReceiver != null && frameReceiver.hasBuffer()) {
            this.currentFrame.setData(frameReceiver.getCurrentFrontBuffer());
            this.currentFrame.setTimestamp(currentFrame);
            this.currentFrame.setValid(true);
        }
    }

    /**
     * Returns null until the receiver holds a buffer; after that it returns the shared
     * currentFrame stamped with the requested timestamp.
     */
    public VideoFrame getFrame(long timestamp) {
        if (frameReceiver != null && frameReceiver.hasBuffer()) {
            updateCurrentFrame(timestamp);
            return this.currentFrame;
        } else {
            return null;
        }
    }

    // ****************************** public func ******************************

    @Override
    public void destroy() {
        //destroy
        decoding = false;
        // The queue is quit first; taking the lock then lets a running decodeFrames finish its
        // current native call before the engine is released.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        synchronized (engineLock) {
            if (engineHandle != 0L) {
                NativeDecodeEngine2.destroy(engineHandle);
                engineHandle = 0L;
            }
            releaseFrameReceiver();
        }
    }

    @Override
    public void start(Uri uri) {
        // A second start during a running pass is rejected; decoding is cleared at the end of
        // decodeFrames or by destroy.
        if (decoding) {
            LogUtils.error("VideoFrameReaderFF", "can not re-start when decoding");
            return;
        }
        stopped = false;
        decoding = true;

        String videoPath = UriUtils.getPath(context, uri);
        this.videoPath = videoPath;

        initDecodeEngine(videoPath);
        initFrameReceiver(videoPath);
        startReading();
    }

    @Override
    public VideoFrame getFrameAt(long timestamp) {
        // Synchronous read path: decodes the requested time on the caller's thread. It returns
        // null when sync reads are off, when no engine exists or when the reader is stopped.
        if (!syncReadEnabled || 0L == engineHandle) {
            return null;
        }
        if (stopped) {
            // 停止解码
            return null;
        }
        // 解码帧
        NativeDecodeEngine2.decodeVideo(engineHandle, timestamp * 1000);
        // 获取视频帧
        VideoFrame videoFrame = getFrame(timestamp);
        // A stop seen after decoding marks the reader as no longer decoding.
        if (stopped) {
            // 停止解码,标记状态
            decoding = false;
        }
        return videoFrame;
    }

    @Override
    public void setLogLevel(int level) {
        NativeDecodeEngine2.setLogLevel(level);
    }
}
