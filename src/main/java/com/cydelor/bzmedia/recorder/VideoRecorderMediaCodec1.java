/*
 * Records GL textures into an MP4 at recordPath. Frames go to a TextureMovieEncoder, and the
 * encoded video packets go to a VideoRecorderNative1, which also records audio and writes both
 * into the file. startRecordInner runs on the GL thread: it captures the current EGL context,
 * starts the audio side, then starts the encoder. After that, updateTexture pushes each frame.
 * Video and audio each report their own stop, and two flags guarded by the instance lock let
 * whichever side stops last call handleStopRecord. handleStopRecord reports completion and, when
 * audio is not wanted, strips the audio track with an ffmpeg stream copy.
 */
package com.cydelor.bzmedia.recorder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoPacket;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.encoder.OnVideoEncodeListener;
import com.cydelor.bzmedia.encoder.OnVideoPacketAvailableListener;
import com.cydelor.bzmedia.encoder.TextureMovieEncoder;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoRecorderMediaCodec1 extends VideoRecorderBase {
    public static final String TAG = "VideoMediaCode";
    private TextureMovieEncoder textureMovieEncoder = null;
    private VideoRecorderNative1 audioRecorder = null;
    private volatile boolean videoRecordIsStop = false;//视频录制是否结束
    private volatile boolean videoRecordIsStart = false;//视频录制是否开始
    private volatile boolean audioRecordIsStop = false;//录音是否结束
    /**
     * EGL context the encoder currently shares; updateTexture compares the current context against
     * it to detect a change.
     */
    private EGLContext lastEglContext = null;
    private long glThreadId;
    private long updateTextureIndex = 0;
    private long videoFrameCount;//录制视频帧次数
    private long startTime;//录制视频开始时间

    /**
     * Holds only the latest packet on the asynchronous path; each new packet overwrites it through
     * copy, and the handler forwards whatever it holds when the message is handled.
     */
    private VideoPacket encodeVideoPacket = null;
    private Handler videoPacketHandle;//MediaCodec编码视频数据chuck后 拷贝不同线程
    private HandlerThread mHandlerThread;

    public VideoRecorderMediaCodec1() {
        super();
        // Started here so videoPacketHandle exists before any packet can arrive.
        initRecordThread();
    }

    /**
     * 停止录制操作
     */
    private void handleStopRecord() {
        BZLogUtil.w(TAG, "---handleStopRecord---");
        // The listener is told at once when audio was recorded or the file is missing; otherwise
        // it is told only after the ffmpeg step below finishes.
        if (onVideoRecorderStateListener != null && (needAudio || !new File(recordPath).exists())) {
            onVideoRecorderStateListener.onVideoRecorderStopped(recorderItemList, true);
        }
        // Both flags are reset so the next recording's stop coordination starts from scratch.
        videoRecordIsStop = false;
        audioRecordIsStop = false;
        if (!needAudio) {
            //重命名 重命名去掉音频
            String oldPathTmp = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "temp_" + System.nanoTime() + ".mp4";
            // -an drops the audio stream, -vcodec copy keeps video without re-encoding, and -y
            // lets ffmpeg overwrite the temp file created just before.
            String command = String.format(
                    "ffmpeg -i %s -an -y -vcodec copy %s", recordPath, oldPathTmp);
            if (new File(recordPath).exists()) {
                BZFileUtils.createNewFile(oldPathTmp);
                BZMedia.executeFFmpegCommand(command, new BZMedia.OnActionListener() {
                    @Override
                    public void progress(float progress) {

                    }

                    @Override
                    public void success() {
                        // The original is deleted, then the audio-less temp file is renamed into
                        // its place.
                        BZFileUtils.deleteFile(recordPath);
                        BZLogUtil.d(TAG, "重命名成功 ret="
                                + BZFileUtils.renameFile(oldPathTmp, recordPath));
                        if (onVideoRecorderStateListener != null) {
                            onVideoRecorderStateListener.onVideoRecorderStopped(recorderItemList, true);
                        }
                    }

                    @Override
                    public void fail() {
                        // On failure the original file stays as recorded, and stop is still
                        // reported with success true.
                        BZLogUtil.e(TAG, "重命名失败");
                        if (onVideoRecorderStateListener != null) {
                            onVideoRecorderStateListener.onVideoRecorderStopped(recorderItemList, true);
                        }
                    }
                });
            }
        }
    }

    private void initRecordThread() {
        mHandlerThread = new HandlerThread("videoPacketThread");
        mHandlerThread.start();
        // Messages carry no payload; each one just forwards the shared encodeVideoPacket.
        videoPacketHandle = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //有数据到达
                BZLogUtil.d(TAG, "hand one video packet on RecordThread id=" + Thread.currentThread().getId());
                if (encodeVideoPacket != null) {
                    audioRecorder.addVideoPacketData(encodeVideoPacket.getVideoPacket(), encodeVideoPacket.getSize(), encodeVideoPacket.getPts());
                }
            }
        };
    }

    private void startRecordAudio(String recordPath) {
        audioRecorder.clearRecordItem();
        audioRecorder.setPreviewWidth(getPreviewWidth());
        audioRecorder.setPreviewHeight(getPreviewHeight());
        audioRecorder.setRecordWidth(getRecordWidth());
        audioRecorder.setRecordHeight(getRecordHeight());
        audioRecorder.setVideoRotate(videoRotate);
        // The native recorder muxes packets that are already encoded (setAvPacketFromMediaCodec),
        // with a fixed rate of 30 and YV12 as the pixel format.
        audioRecorder.setVideoRate(30);
        audioRecorder.setSynEncode(true);//录制音频同步编码视频
        audioRecorder.setNeedFlipVertical(true);
        audioRecorder.setRecordPixelFormat(BZMedia.PixelFormat.YV12);
        audioRecorder.setNeedAudio(needAudio);
        audioRecorder.setAllFrameIsKey(false);
        audioRecorder.setAvPacketFromMediaCodec(true);
        audioRecorder.setBitrateMode(bitrateMode);
        audioRecorder.setCrf(crf);
        audioRecorder.setQp(qp);
        audioRecorder.setOnVideoRecorderStateListener(new OnVideoRecorderStateListener() {
            @Override
            public void onVideoRecorderStarted(boolean success) {

            }

            @Override
            public void onVideoRecorderStopped(List<RecorderItem> recorderItemList, boolean success) {
                BZLogUtil.d(TAG, "audioRecordIsStop");
                if (audioRecorder != null) {
                    // The listener removes itself so this stop is reported only once.
                    audioRecorder.setOnVideoRecorderStateListener(null);
                }
                synchronized (VideoRecorderMediaCodec1.this) {
                    audioRecordIsStop = true;//录音已经停止
                    // If video already stopped, audio is the last side to finish and completes the
                    // stop.
                    if (videoRecordIsStop) {
                        handleStopRecord();
                    }
                }
            }
        });
        audioRecorder.setOnRecordPCMListener(new OnRecordPCMListener() {
            @Override
            public byte[] onRecordPCM(byte[] pcm) {
                // Returning null drops PCM until the encoder has reported onPrepared and while
                // recording, so audio never starts before video.
                if (videoRecordIsStart && mRecording) {
                    if (!recorderItemList.isEmpty()) {
                        // The last item's duration follows the audio recorder's clock.
                        recorderItemList.get(recorderItemList.size() - 1).setVideoRecordTime(audioRecorder.getRecordTime());
                    }
                    if (onRecordPCMListener != null) {
                        // The outer listener may replace the PCM buffer that gets encoded.
                        pcm = onRecordPCMListener.onRecordPCM(pcm);
                    }
                    return pcm;
                }
                return null;//如果视频录制已经结束则音频不再录制
            }
        });
        audioRecorder.startRecordInner(recordPath);
    }

    private void stopAll() {
        try {
            // Cleared first so frame and packet callbacks stop forwarding before the encoder and
            // audio recorder are torn down; nulling the references also makes later callbacks
            // skip.
            mRecording = false;
            if (textureMovieEncoder != null) {
                textureMovieEncoder.stopRecording();
                textureMovieEncoder = null;
            }
            if (audioRecorder != null) {
                audioRecorder.stopRecord();
                audioRecorder = null;
            }
            // Example: 300 frames in 10000 ms logs 300*1000/10000 = 30 fps; with time 0 the float
            // division yields Infinity rather than throwing.
            long time = System.currentTimeMillis() - startTime;
            BZLogUtil.e(TAG, "videoFrameCount="
                    + videoFrameCount + "--总录制时间=" + time + "--平均帧率=" + (videoFrameCount * 1000f / time));
        } catch (Exception e) {
            BZLogUtil.e(TAG, e);
        }
    }

    @Override
    public void destroyRecoder() {
        // After quit, messages sent to videoPacketHandle are not delivered.
        handler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        videoPacketHandle.removeCallbacksAndMessages(null);
    }

    @Override
    public synchronized void startRecordInner(final String recordPath) {
        // Recording size is snapped to a size VideoTacticsManager accepts, and preview size is set
        // equal to it.
        VideoSize videoSize = VideoTacticsManager.getFitVideoSize(getRecordWidth(), getRecordHeight());
        setRecordWidth(videoSize.getVideoWidth());
        setRecordHeight(videoSize.getVideoHeight());
        setPreviewWidth(videoSize.getVideoWidth());
        setPreviewHeight(videoSize.getVideoHeight());
        // The item is added on the handler's thread, so it can appear after this method returns;
        // the PCM callback checks for an empty list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecorderItem recorderItem = new RecorderItem();
                recorderItem.setVideoPath(recordPath);
                recorderItemList.add(recorderItem);
            }
        });
        this.videoFrameCount = 0;
        BZLogUtil.w(TAG, "startRecord");
        EGLContext eglContext;
        try {
            stopAll();//先停止之前的录制
            updateTextureIndex = 0;
            textureMovieEncoder = new TextureMovieEncoder();
            textureMovieEncoder.setOnVideoEncodeListener(new OnVideoEncodeListener() {
                @Override
                public void onPrepared(boolean success) {
                    if (onVideoRecorderStateListener != null) {
                        onVideoRecorderStateListener.onVideoRecorderStarted(success);
                    }
                    // This flag opens the PCM gate in startRecordAudio.
                    videoRecordIsStart = true;//视频已经开始录制,音频在视频开始后开始录制
                }

                @Override
                public void onStopped(boolean success) {
                    BZLogUtil.d(TAG, "videoRecordIsStop");
                    synchronized (VideoRecorderMediaCodec1.this) {
                        videoRecordIsStop = true;//视频录制结束
                        // Without audio, the video stop alone completes the recording.
                        if (audioRecordIsStop || !needAudio) {
                            handleStopRecord();
                        }
                    }
                    videoRecordIsStart = false;//视频录制结束
                }
            });
            eglContext = EGL14.eglGetCurrentContext();
            glThreadId = Thread.currentThread().getId();
            isFirstFrame = true;
            lastEglContext = eglContext;
            BZFileUtils.createNewFile(recordPath);
            // The audio side is created and started before the encoder, so it is ready when the
            // first packet arrives.
            audioRecorder = new VideoRecorderNative1();// 录制音频
            // With synEncode forced on, packets go straight to the native recorder on the encoder
            // callback's thread instead of through videoPacketHandle.
            setSynEncode(true);//强制设置为音画同步
            startRecordAudio(recordPath);
            textureMovieEncoder.setOnVideoPacketAvailableListener(new OnVideoPacketAvailableListener() {
                @Override
                public void onVideoPacketAvailable(byte[] videoPacket, long size, long pts) {
                    if (audioRecorder != null && mRecording) {
                        if (synEncode) {//同步音画录制
                            audioRecorder.addVideoPacketData(videoPacket, size, pts);
                        } else {//异步音画录制
                            if (encodeVideoPacket == null) {
                                encodeVideoPacket = new VideoPacket(videoPacket, size, pts);
                            } else {
                                encodeVideoPacket.copy(videoPacket, size, pts);
                            }
                            videoPacketHandle.sendEmptyMessage(0);
                        }
                    }
                }
            });
            // The bitrate comes from getBitRate(bitrateRatio), truncated to int.
            textureMovieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                    mRecordWidth, mRecordHeight, (int) getBitRate(bitrateRatio), eglContext, needFlipVertical));

            startTime = System.currentTimeMillis();//录制开始时间
            // Set last, so updateTexture ignores frames until the encoder has been started.
            mRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            BZLogUtil.e(TAG, e);
        }
    }

    @Override
    public void stopRecord() {
        mRecording = false;
        BZLogUtil.v(TAG, "stopRecord 主动调用");
        stopAll();//此时音画退出录制 同步操作
    }

    @Override
    public void updateTexture(int textureId) {
        super.updateTexture(textureId);
        if (!mRecording) {
            return;
        }
        // Ids that are not valid textures are skipped instead of being handed to the encoder.
        if (!GLES20.glIsTexture(textureId)) {
            BZLogUtil.e(TAG, "updateTexture !glIsTexture textureId=" + textureId);
            return;
        }
        if (textureMovieEncoder != null) {
            EGLContext eglContext = EGL14.eglGetCurrentContext();
            if (eglContext == null) {
                return;//eglContext异常 立即返回
            }
            // A different current context (for example after the GL surface is recreated) makes
            // the encoder re-share, so it can still read the texture.
            if (lastEglContext == null || !lastEglContext.equals(eglContext)) {
                BZLogUtil.e(TAG, "EglContext Changed updateRenderHandler");
                lastEglContext = eglContext;
                textureMovieEncoder.updateSharedContext(eglContext);
            }
            //需要控制采集速率
            if (recordFromCamera) {
                long currentTime = System.currentTimeMillis();
                // Throttle example: with frameDuration 33 and the last frame at 967 ms, a frame at
                // 1000 ms passes, while one at 990 ms is dropped.
                if (disableFrameRate || (currentTime - lastUpdateTextureTime) >= frameDuration) {
                    textureMovieEncoder.setTextureId(textureId);
                    // Checked again because stopRecord may run on another thread between the
                    // earlier check and here.
                    if (!mRecording) {
                        return;
                    }
                    textureMovieEncoder.frameAvailable();
                    videoFrameCount++;
                    lastUpdateTextureTime = currentTime;
                }
            } else {
                //不需要控制采集速率
                textureMovieEncoder.setTextureId(textureId);
                textureMovieEncoder.frameAvailable();
                videoFrameCount++;
            }
        }
    }
}
