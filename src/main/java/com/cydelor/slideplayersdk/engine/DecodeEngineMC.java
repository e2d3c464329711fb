/*
 * Decodes the video track of one media URI with a hardware MediaCodec into a SurfaceTexture, and
 * shows the frames through a VideoFrameRenderer on an external OES texture. Public calls such as
 * seekTo, requestDecode, play and stop only post messages to an EventLooper thread. On that
 * thread, handleMessage feeds the extractor into the codec and runs a strategy loop until the
 * decoded position is close enough to the requested one. PositionTracker holds the requested
 * (consume) and decoded positions plus the key-frame section around the target, and from their gap
 * picks whether to keep decoding, seek backward, wait or stop. GL callbacks attach and detach the
 * texture, and destroy tears everything down in a fixed order.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.TestConfig;
import com.cydelor.slideplayersdk.codec.VideoFrameRenderer;
import com.cydelor.slideplayersdk.debug.DecodeDebugInfo;
import com.cydelor.slideplayersdk.error.ErrorCodes;
import com.cydelor.slideplayersdk.event.EventLooper;
import com.cydelor.slideplayersdk.util.GlUtils;
import com.cydelor.slideplayersdk.util.UriUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implements the frame-available listener only to log; frames are pulled by updateTexImage on the
 * GL thread, not pushed by this callback.
 */
final class DecodeEngineMC extends BaseDecodeEngine implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "DecodeEngineMC";

    /**
     * Message codes for the event looper; handleMessage switches on them, and releaseEventLooper
     * drops pending MSG_DECODE and MSG_SEEK before quitting.
     */
    private static final int MSG_DECODE = 3;
    private static final int MSG_SEEK = 2;
    private static final int MSG_INIT = 1;
    private static final int MSG_STOP = 5;
    private static final int MSG_FORCE_DECODE = 4;
    private static final int MSG_DEBUG_FAILURE = 6;

    /**
     * Strategy codes returned by PositionTracker; the decode loop in handleMessage maps each one
     * to decode, seek or stop.
     */
    private static final int STRATEGY_NONE = 0;
    private static final int STRATEGY_STOP = 2;
    private static final int STRATEGY_ACCELERATE = 1;
    private static final int STRATEGY_SEEK_FORWARD = 3;
    private static final int STRATEGY_SEEK_BACKWARD = 4;
    /**
     * The decode loop gives up once more than this many backward seeks have run in one message, so
     * at most five extractor seeks per event.
     */
    private static final int MAX_SEEK_COUNT = 4;

    private VideoFrameRenderer frameRenderer;

    private MediaExtractor extractor;

    private MediaCodec decoder;
    private MediaCodec.BufferInfo bufferInfo;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Stays -1 until prepareExtractor finds a track whose MIME type starts with "video/"; while it
     * is negative no decode callback is registered and no init event is sent.
     */
    private int videoTrackIndex = -1;

    /**
     * Frame indices derived from millisecond times divided by the frame period; decodedFrameIndex
     * is -1 until the first output buffer arrives.
     */
    private int submittedFrameIndex;
    private int decodedFrameIndex = -1;

    /**
     * End-of-stream flags for the codec's input and output sides; seekExtractor and resetFlags
     * clear both, so decoding can resume after EOS.
     */
    private boolean inputEos = false;
    private volatile boolean outputEos = false;
    /**
     * Zero means no OES texture is attached; attach/detach and uploadTexture all test this value
     * before touching GL.
     */
    private int oesTextureId = 0;

    /**
     * Set equal to outputEos after each output buffer, so it becomes true once the last frame has
     * been released; getFrameRenderer then returns null.
     */
    private boolean frameDecodeDone = false;
    /**
     * False while a message is being handled, true once handleMessage completes;
     * waitCurrentFrameFinish polls it from other threads.
     */
    private volatile boolean frameReady = false;

    private PositionTracker positionTracker = new PositionTracker();

    /**
     * Raised by seekTo and cleared at the end of each handled message; while raised, the decode
     * loop in handleMessage stops early so the newer seek runs sooner.
     */
    private volatile boolean seeking = false;

    // 锁定渲染（hold seek）时记录的状态
    protected int statusBeforeHold = 0;
    private Uri mUri;

    private EventLooper eventLooper;

    /**
     * Each instance owns its own looper thread, named by mode so preview and save engines can be
     * told apart in thread dumps.
     */
    public DecodeEngineMC(Context context, boolean isSaveMode) {
        super(context);
        useMediaCodec = true;
        this.isSaveMode = isSaveMode;
        String threadName = "Decode-MediaCodec" + (isSaveMode ? "save" : "preview");
        eventLooper = new EventLooper(threadName);
        debugInfo = DecodeDebugInfo.create("Decode-MediaCodec", isSaveMode ? "保存" : "预览");
    }

    /**
     * Calls decodeOneFrame until it reports anything other than 0 (no output yet). It also stops
     * at output EOS, on exit, or at status 6. Once the decoder is initialized, more than 500 ms
     * without a frame is treated as a stuck codec and raised as an extract error, which
     * handleMessage turns into error 102.
     */
    private void decodeUntilOneVideoFrame() throws MediaCodecExtractException {
        boolean decoded = false;
        long time = System.currentTimeMillis();
        while (!decoded) {
            int resultCode = decodeOneFrame();
            Logger.debug(TAG, "decodeStatus: " + resultCode + " isUserVideo: " + isUserVideo);
            decoded = resultCode != 0;
            if (outputEos || isExit || engineStatus == 6) {
                decoded = true;
            }
            long costTime = System.currentTimeMillis() - time;
            if (costTime > 500 && isDecoderInit) {
                Logger.error(TAG, "decodeUntilOneVideoFrame costTime:" + costTime);
                throw new MediaCodecExtractException("MediaCodec 跌入死循环，no output from decoder available");
            }
        }
    }

    // return 0: 暂无输出, 1: 解出一帧, 2: 输出已结束, 3: error 4: 解码器不合法
    private int decodeOneFrame() throws MediaCodecExtractException {

        // Returns 4 without touching the codec when the extractor or decoder has already been
        // released, for example by destroy.
        if (!isDecoderValid()) {
            Logger.error(TAG, "mediaCodec decoder is inValid, self:" + hashCode());
            return 4;
        }

        int result = 0;
        long startTime = System.currentTimeMillis();
        try {
            // Feeds at most one sample per call, waiting up to 1 ms (1000 µs) for a free input
            // buffer; once input EOS is queued, only output draining continues.
            if (!inputEos) {
                int inputBufId = decoder.dequeueInputBuffer(1000);
                if (inputBufId >= 0) {
                    ByteBuffer inputBuf;
                    // getInputBuffer(int) exists from API 21; older devices index into the buffer
                    // array instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuf = decoder.getInputBuffer(inputBufId);
                    } else {
                        inputBuf = decoder.getInputBuffers()[inputBufId];
                    }
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // Sample time arrives in microseconds and is kept in milliseconds for the
                    // position tracker; at end of stream the extractor reports a negative time.
                    long sampleTime = extractor.getSampleTime() / 1000;
                    positionTracker.setSamplePosition(sampleTime);
                    Logger.debug(TAG, "decode sample time: " + sampleTime);
                    // A negative read size means the extractor has no more samples, so an empty
                    // buffer with the EOS flag is queued to let the codec flush its remaining
                    // frames.
                    if (chunkSize < 0) {
                        decoder.queueInputBuffer(inputBufId, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                        Logger.debug(TAG, "decode input EOS");
                    } else {
                        if (extractor.getSampleTrackIndex() != videoTrackIndex) {
                            Logger.warn(TAG, "warning: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + videoTrackIndex);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputBufId, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
                        Logger.verbose(TAG, "submitted frame " + submittedFrameIndex + " to decoder, size: " + chunkSize);
                        // Turns the sample time into a frame index; at 30 fps the period is 33.3
                        // ms, so a 1000 ms sample gives index 30.
                        submittedFrameIndex = (int) (sampleTime / (1000f / videoInfo.frameRate));
                        extractor.advance();
                    }
                } else {
                    Logger.debug(TAG, "input buffer not available");
                }
            }

            if (!outputEos) {
                // Waits up to 1 ms for output; status codes below zero are informational, and a
                // non-negative value is the index of a decoded buffer.
                int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 1000 /*timeoutUs*/);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Logger.verbose(TAG, "no output from decoder available");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                    Logger.verbose(TAG, "decoder output buffers changed");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    Logger.verbose(TAG, "decoder output format changed: " + newFormat);
                } else if (decoderStatus < 0) {
                    result = 3;
                    decoder.releaseOutputBuffer(decoderStatus, true);
                    Logger.warn(TAG, "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else { // decoderStatus >= 0

                    Logger.verbose(TAG, "out buffer index: " + decoderStatus + " ,size: " + bufferInfo.size);

                    // An empty buffer (size 0, as with a bare EOS marker) is released without
                    // rendering; any other buffer is rendered to the SurfaceTexture's surface on
                    // release.
                    boolean doRender = bufferInfo.size != 0;
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Logger.debug(TAG, "decoder output EOS");
                        outputEos = true;
                    }

                    long sampleTime = extractor.getSampleTime() / 1000;
                    long decodeTime = bufferInfo.presentationTimeUs / 1000;
                    Logger.verbose(TAG, "sampleTime: " + sampleTime + " ,decodeTime: " + decodeTime + " ,delta: " + (sampleTime - decodeTime));

                    decoder.releaseOutputBuffer(decoderStatus, doRender);
                    // The result tells the caller what happened: 1 for a normal frame, whose time
                    // becomes the decode position, and 2 once the EOS buffer is seen.
                    frameDecodeDone = outputEos;
                    if (!outputEos) {
                        positionTracker.setDecodePosition(decodeTime);
                        Logger.debug(TAG, "current videoDecodePosition：" + decodeTime);
                        result = 1;
                    } else {
                        result = 2;
                    }
                    // Same ms-to-index conversion as on input; for example, decodeTime 2000 at 25
                    // fps (40 ms period) gives frame 50.
                    decodedFrameIndex = (int) (decodeTime / (1000.0f / videoInfo.frameRate));

                    long costTime = System.currentTimeMillis() - startTime;
                    Logger.verbose(TAG, "decode frame index:" + decodedFrameIndex + ", cost time " + costTime + ", width: " + videoInfo.width + ", height: " + videoInfo.height);
                    Logger.debug(TAG, "frame " + decodedFrameIndex);
                }
            } else {
                result = 2;
            }
        } catch (Throwable e) {
            // Any codec or extractor failure, including IllegalStateException, is rethrown as the
            // checked extract exception that handleMessage maps to error 102.
            throw new MediaCodecExtractException(e.toString());
        }

        return result;
    }

    /**
     * Finds the pair of key frames around decodeTime and returns it as a [start, end] span in
     * milliseconds, or null if there are fewer than two key frames or the span is empty. keyFrames
     * holds frame indices, turned into milliseconds by the frame period. Example at 30 fps with
     * keyFrames {0, 60, 120}: time 2500 falls between 2000 and 4000, giving {2000, 4000}. Time
     * 4500 is past the last key frame, so with a 6000 ms duration the end becomes frame 180 and
     * the span is {4000, 6000}.
     */
    private long[] getKeySection(long decodeTime) {
        if (keyFrames == null || keyFrames.length <= 1) {
            return null;
        }

        float frameStep = 1000.0f / videoInfo.frameRate;
        int start = -1;
        int end = -1;
        for (int i = 0; i < keyFrames.length - 1; ++i) {
            if (decodeTime >= keyFrames[i] * frameStep && decodeTime < keyFrames[i + 1] * frameStep) {
                start = keyFrames[i];
                end = keyFrames[i + 1];
                break;
            }
        }

        // After the last key frame no pair matches, so the section runs from the last key frame to
        // the frame at the video's end.
        if (start == -1 && decodeTime >= keyFrames[keyFrames.length - 1] * frameStep) {
            start = keyFrames[keyFrames.length - 1];
        }

        // A time before the first key frame leaves start at -1 and gives a negative first bound;
        // setKeySection replaces any negative section with the default {-1, 1}.
        if (end == -1) {
            end = (int) (videoInfo.duration / frameStep);
        }

        if (start >= end) {
            return null;
        }

        return new long[] { (long) (start * frameStep), (long) (end * frameStep) };
    }

    /**
     * Opens the URI in a new MediaExtractor and selects the first video track; returns -1 if there
     * is none or if opening fails, since the IOException is logged rather than thrown.
     */
    private int prepareExtractor() {
        extractor = new MediaExtractor();
        int videoTrackIndex = -1;
        try {
            extractor.setDataSource(context, mUri, null);

            videoTrackIndex = selectTrackByMime(extractor, "video/");
            if (videoTrackIndex >= 0) {
                extractor.selectTrack(videoTrackIndex);
            }
        } catch (IOException e) {
            Logger.error(TAG, "internalPrepareVideo exception: " + e.toString() + " isUserVideo: " + isUserVideo);
        }

        return videoTrackIndex;
    }

    /**
     * Codec flush failures are logged only, so a seek still goes ahead with the extractor
     * repositioned.
     */
    private void flushCodec() {
        if (decoder != null) {
            try {
                decoder.flush();
            } catch (Exception e) {
                Logger.error(TAG, "flush exception: " + e.getMessage() + " isUserVideo: " + isUserVideo);
            }
        }
    }

    /**
     * Creates a fresh OES texture on the current GL context and attaches the SurfaceTexture to it;
     * it runs only while no texture is attached, so repeated GL init calls do not leak textures.
     */
    private void attachSurfaceTexture() {
        if (surfaceTexture != null && oesTextureId == 0) {
            oesTextureId = GlUtils.createOesTexture();
            GlUtils.traceGl("create oes texture");
            Logger.warn(TAG, "lifecycle-glAttachSurfaceTexture, texId: " + oesTextureId + ", self: " + hashCode());
            try {
                surfaceTexture.attachToGLContext(oesTextureId);
            } catch (Exception e) {
                Logger.error(TAG, "glAttachSurfaceTexture exception: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches first and then deletes the texture, resetting the id to 0 so a later onGlInit
     * attaches again.
     */
    private void detachSurfaceTexture() {
        if (surfaceTexture != null && oesTextureId != 0) {
            Logger.warn(TAG, "lifecycle-glDetachSurfaceTexture, self: " + hashCode());
            try {
                surfaceTexture.detachFromGLContext();
            } catch (Exception e) {
                Logger.error(TAG, "glDetachSurfaceTexture exception: " + e.toString());
                e.printStackTrace();
            }
            GlUtils.deleteTexture(oesTextureId);
            oesTextureId = 0;
        }
    }

    /**
     * Latches the newest frame into the OES texture; this only works on a thread with the attached
     * GL context, and it is skipped until the texture exists and init has finished.
     */
    private void updateTexImage() {
        try {
            if (surfaceTexture != null && oesTextureId != 0 && isReady) {
                surfaceTexture.updateTexImage();
            }
        } catch (Throwable e) {
            Logger.error(TAG, "updateTexImage exception: " + e.toString() + " isUserVideo: " + isUserVideo);
        }
    }

    /**
     * Moves the extractor to the key frame at or before the target, then flushes the codec and
     * clears both EOS flags so decoding restarts from there. Frames between that key frame and the
     * target must still be decoded by the strategy loop.
     */
    private void seekExtractor(long destTimeMs) {
        if (!isDecoderValid()) {
            return;
        }

        if (destTimeMs < 0) {
            return;
        }

        extractor.seekTo(destTimeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        if (decoder != null) {
            flushCodec();
            inputEos = false;
            outputEos = false;
        }
        Logger.debug(TAG, "target seek time: " + destTimeMs + ", seekTo sample time: " + (extractor.getSampleTime() / 1000) + ", decode time: " + (bufferInfo.presentationTimeUs / 1000) + " isUserVideo: " + isUserVideo);
    }

    /**
     * Creates the SurfaceTexture and its Surface only once; the Surface becomes the codec's output
     * target in initVideoDecoder.
     */
    private void initSurface() {
        if (surfaceTexture == null) {
            Logger.warn(TAG, "initSurface, self: " + hashCode());
            // 这里暂时就传0， 后面再给这个mediacodec单独分配一个外部纹理
            // 否则在setTexImage的时候会报glBindTexture 不合法的纹理id
            surfaceTexture = new SurfaceTexture(0);

            // 先从当前上下文分离，gl初始化时再attach到单独创建的外部纹理
            surfaceTexture.detachFromGLContext();
            // Frames from the codec are consumed by updateTexImage; this listener only logs them.
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
        }
    }

    /**
     * Creates, configures and starts a decoder for the selected track's MIME type, rendering into
     * the Surface; any failure becomes a config exception, which handleMessage reports as error
     * 104.
     */
    private void initVideoDecoder() throws MediaCodecConfigException {
        if (decoder != null) {
            return;
        }

        try {
            MediaFormat format = extractor.getTrackFormat(videoTrackIndex);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
            Logger.warn(TAG, "videoDecoder is starting");
        } catch (Exception e) {
            throw new MediaCodecConfigException(e.toString());
        }
    }

    private void createFrameRenderer() {
        // The texture id starts at 0 and is replaced by the real OES id in onGlInit once a GL
        // context exists.
        frameRenderer = new VideoFrameRenderer(videoInfo.width, videoInfo.height, 6);
        frameRenderer.setTextureId(0);
        frameRenderer.setRotation(videoInfo.rotation);
    }

    /**
     * Both objects are nulled by the release helpers, so this turns false after destroy and guards
     * every codec call.
     */
    private boolean isDecoderValid() {
        return extractor != null && decoder != null;
    }

    /**
     * stop and release are tried separately so a failing stop still releases the codec; the field
     * is nulled either way.
     */
    private void releaseMediaCodec() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Throwable e) {
                Logger.error(TAG, "releaseMediaCodec stop exception: " + e.toString());
            }
            try {
                decoder.release();
            } catch (Throwable e) {
                Logger.error(TAG, "releaseMediaCodec release exception: " + e.toString());
            }
            decoder = null;
        }
    }

    private void releaseMediaExtractor() {
        if (extractor != null) {
            try {
                extractor.release();
            } catch (Throwable e) {
                Logger.error(TAG, "releaseMediaExtractor exception: " + e.toString());
            }
            extractor = null;
        }
    }

    private void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            Logger.warn(TAG, "lifecycle-releaseSurfaceTexture, self: " + hashCode());
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Pending decode and seek messages are removed before quitting, and the null field makes later
     * send helpers return early.
     */
    private void releaseEventLooper() {
        if (eventLooper != null) {
            eventLooper.removeEvents(MSG_DECODE);
            eventLooper.removeEvents(MSG_SEEK);
            eventLooper.quit();
            eventLooper = null;
        }
    }

    private void resetDecodeState() {
        resetFlags();
        positionTracker.reset();
    }

    /**
     * Returns the frame counters and flags to their pre-decode values; used on load, on stop
     * events and on destroy.
     */
    private void resetFlags() {
        submittedFrameIndex = 0;
        decodedFrameIndex = -1;
        inputEos = false;
        outputEos = false;
        frameDecodeDone = false;
        frameReady = false;
    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix, or -1; later
     * matching tracks are ignored.
     */
    private static int selectTrackByMime(MediaExtractor extractor, String mimePrefix) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                Logger.debug(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return -1;
    }

    /**
     * The send helpers do nothing once releaseEventLooper has nulled the looper, so calls after
     * destroy are dropped.
     */
    private void sendEmptyEvent(int what) {
        if (eventLooper == null) {
            return;
        }
        eventLooper.sendEvent(what);
    }

    private void sendMessage(Message msg) {
        if (eventLooper == null) {
            return;
        }

        eventLooper.sendMessage(msg);
    }

    private void sendForceDecodeEvent() {
        sendEmptyEvent(MSG_FORCE_DECODE);
    }

    private void sendResumeEvent() {
        sendEmptyEvent(MSG_DECODE);
    }

    /**
     * The target time in ms travels in msg.obj as a boxed Long, which handleMessage casts back
     * before storing it as the consume position.
     */
    private void sendDecodeRequest(long decodeTime) {
        if (eventLooper == null) {
            return;
        }
        Message msg = eventLooper.obtainMessage();
        msg.what = MSG_DECODE;
        msg.obj = decodeTime;
        sendMessage(msg);
    }

    private void sendInitEvent() {
        sendEmptyEvent(MSG_INIT);
    }

    /**
     * The consume position is updated right away on the calling thread, so later seekTo and
     * requestDecode calls compare against the newest target even before the looper handles this
     * message.
     */
    private void sendSeekEvent(long time) {
        if (time < 0 || eventLooper == null) {
            return;
        }

        positionTracker.setConsumePosition(time);
        Message msg = eventLooper.obtainMessage();
        msg.what = MSG_SEEK;
        msg.obj = time;
        Logger.debug(TAG, "send event " + "decode seek to: " + time + ", msg: " + msg.hashCode() + " isUserVideo: " + isUserVideo);
        sendMessage(msg);
    }

    /**
     * Hooks this engine to the looper only when a video track exists; with no track, loadUri
     * returns before this is reached.
     */
    private void registerDecodeCallback() {
        if (videoTrackIndex >= 0) {
            DecodeCallback callback = new DecodeCallback<>(this);
            eventLooper.setDecodeCallback(callback);
        }
    }

    private void throwTestCrash() throws MediaCodecExtractException {
        if (TestConfig.isEnabled()) {
            throw new MediaCodecExtractException("manual crash for test");
        }
    }

    /**
     * Recomputes the key-frame section around the requested (consume) position, not the decoded
     * one, so strategies judge the decoder against the target's section.
     */
    private void updateKeySection() {
        long[] keySection = getKeySection(positionTracker.consumePosition);
        positionTracker.setKeySection(keySection);
    }

    /**
     * Posts the texture update and a render request to the GL thread. The decoder and status are
     * checked again inside the runnable, because destroy may run between posting and execution.
     */
    private void uploadTexture() {
        if (oesTextureId == 0 || engineStatus == 6) {
            return;
        }
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (!isDecoderValid()) {
                    return;
                }
                if (engineStatus == 6) {
                    return;
                }
                updateTexImage();
                frameRenderer.requestRender(true);
            }
        });
    }

    /**
     * Blocks the caller in 5 ms steps until the looper marks the current message done. It also
     * stops at output EOS, on exit, or at status 5. A positive maxWaitMs caps the wait; zero or a
     * negative value waits with no cap. For example, maxWaitMs 1000 stops after 200 sleeps.
     */
    private void waitCurrentFrameFinish(int maxWaitMs) {
        if (frameReady) {
            return;
        }
        long maxWaitTime = 0;
        boolean needWait = !frameReady;
        while (needWait && !frameDecodeDone && !isExit && engineStatus != 5) {
            try {
                Thread.sleep(5);
                maxWaitTime += 5;
                needWait = !frameReady;
            } catch (InterruptedException e) {
                Logger.error(TAG, "decodeVideo syn exception: " + e.toString() + " isUserVideo: " + isUserVideo);
                e.printStackTrace();
            }

            if (maxWaitMs > 0 && maxWaitTime >= maxWaitMs) {
                needWait = false;
            }
        }
        Logger.error(TAG, "wait CurrentFrameDecodeFinish, total sleep: " + maxWaitTime + " ms");
    }

    // region base decode api

    @Override
    void simulateHardwareDecodeFailure() {
        // Only in test builds: posts MSG_DEBUG_FAILURE, which makes handleMessage throw an extract
        // exception and go through the normal error path.
        if (TestConfig.isEnabled()) {
            if (eventLooper == null) {
                return;
            }
            Message msg = eventLooper.obtainMessage();
            msg.what = MSG_DEBUG_FAILURE;
            eventLooper.sendMessage(msg);
            Logger.error(TAG, "codec策略：test触发硬解强制失败事件, where:" + (debugInfo == null ? "" : debugInfo.describe()) + ", who: " + hashCode());
        }
    }

    /**
     * Tunes the tracker from video metadata: the decode threshold is half the frame rate plus 5
     * (30 fps gives 20 ms), and the seek threshold is 1500 ms for user video, else 200 ms.
     */
    @Override
    protected void onVideoInfoReady(Uri resourceUri) {
        super.onVideoInfoReady(resourceUri);
        Log.d(TAG, "videoInfo: " + videoInfo.toString() + " isUserVideo: " + isUserVideo);
        positionTracker.setDecodeThreshold((int) (videoInfo.frameRate / 2.0f) + 5);
        positionTracker.setSeekThreshold(isUserVideo ? 1500 : 200);
    }

    /**
     * Stores the path before loading, so loadUri skips resolving a file path from the URI.
     */
    @Override
    public void setResource(String resourcePath, boolean isAsset) {
        if (TextUtils.isEmpty(resourcePath)) {
            Logger.error(TAG, "load resource error. video res path is null!");
            return;
        }
        this.resourcePath = resourcePath;
        Uri uri = Uri.parse(resourcePath);
        loadUri(uri);
    }

    /**
     * Holding sets isSeeking, which makes requestDecode ignore requests in non-user mode. On
     * release, user video waits up to one second for the current frame, uploads it and reports
     * status 7. Other video waits for the running message, cancels any pending seek, posts one
     * more seek to the consume position if the tracker still wants action, and waits for that too.
     */
    @Override
    public void holdSeek(boolean holdSeek) {
        if (holdSeek) {
            // 开始锁定渲染
            statusBeforeHold = engineStatus;
            isSeeking = true;
        } else {
            // 结束锁定渲染
            Logger.warn(TAG, "hold seek false, status: " + statusBeforeHold + " isUserVideo: " + isUserVideo);

            if (isUserVideo) {
                waitCurrentFrameFinish(1000);
                uploadTexture();
                notifyStatus(TAG, 7, positionTracker.consumePosition);
                isSeeking = false;
            } else {
                // 等待上次收到的渲染结束
                long waitLastSeekFinish = System.currentTimeMillis();
                waitCurrentFrameFinish(-1);
                // 取消正在进行的seek
                seeking = false;
                updateKeySection();
                if (positionTracker.getStrategy() != STRATEGY_NONE) {
                    frameReady = false;
                    sendSeekEvent(positionTracker.consumePosition);
                }
                // 等待本次渲染结束
                waitCurrentFrameFinish(-1);
                Logger.warn(TAG, "wait last seek finish, cost: " + (System.currentTimeMillis() - waitLastSeekFinish) + ", consume time: " + positionTracker.consumePosition + ", decode time: " + positionTracker.decodePosition);
                isSeeking = false;
            }
        }
    }

    /**
     * Marks status 6 first, so running decode loops and uploads see it and stop. The looper is
     * shut down before the wait, and isExit is set only after, so messages handled afterwards bail
     * out. The SurfaceTexture, codec and extractor are released only after that wait. The method
     * returns at once if the engine is already destroyed.
     */
    @Override
    public void destroy() {
        if (engineStatus == 6) {
            return;
        }
        Logger.warn(TAG, "lifecycle-operation-destroy, self: " + hashCode() + " isUserVideo: " + isUserVideo);

        if (resourceHolder != null) {
            resourceHolder.release();
            resourceHolder = null;
        }

        this.isPlaying = false;
        this.engineStatus = 6;

        releaseEventLooper();
        // A decode in flight ends its loop at status 6; it is let finish before the codec goes.
        waitCurrentFrameFinish(1000);
        this.isExit = true;
        releaseSurfaceTexture();
        releaseMediaCodec();
        releaseMediaExtractor();

        releaseBaseResources();
        notifyStatus(TAG, 6, 0);

        resetDecodeState();
        videoTrackIndex = -1;
        isDecoderInit = false;
        onDestroyed();
    }

    // MediaCodec解码引擎不处理该设置
    @Override
    public void setOption(int option) {
    }

    /**
     * Clamps the request to 10 ms before the end of the video; for example, duration 5000 and time
     * 5003 give 4990.
     */
    @Override
    public void requestDecode(float time) {
        if (!isDecoderValid()) {
            return;
        }

        // 解码不能大于最大时长
        float targetTime = time;
        if (videoInfo != null) {
            targetTime = time > videoInfo.duration - 10 ? videoInfo.duration - 10 : time;
        }

        // For ready user video in preview, the request is posted, and the frame already in the
        // SurfaceTexture is latched and rendered straight away without waiting. Requests within 10
        // ms of the decoded position are dropped.
        if (isUserVideo && !isSaveMode && isReady) {
            Logger.verbose(TAG, "custom video receive decode request,time: " + time + " isUserVideo: " + isUserVideo);
            if (time > videoInfo.duration && outputEos) {
                return;
            }
            if (Math.abs(targetTime - positionTracker.decodePosition) <= 10) {
                return;
            }
            sendDecodeRequest((long) targetTime);
            updateTexImage();
            frameRenderer.requestRender(true);
        } else {
            // Ignored while a hold seek is active, or while paused (4), stopped (5) or destroyed
            // (6).
            if (!isSeeking && engineStatus != 4 && engineStatus != 5 && engineStatus != 6) {
                Logger.debug(TAG, "receive decode request,time: " + time + ", last time: " + positionTracker.consumePosition);
                // Save mode blocks until the looper has decoded the requested frame, so every
                // exported frame matches its time.
                if (isSaveMode) {
                    frameReady = false;
                    // 保存模式下需要等待精准帧解码完成
                    sendDecodeRequest((long) targetTime);
                    waitCurrentFrameFinish(-1);
                    updateTexImage();
                    frameRenderer.requestRender(true);
                } else {
                    // 与上次请求相差不到半帧时忽略
                    if (Math.abs(targetTime - positionTracker.consumePosition) <= (1000.0f / videoInfo.frameRate) / 2) {
                        return;
                    }
                    // 发送解码请求
                    sendDecodeRequest((long) targetTime);
                }
            } else {
                Logger.warn(TAG, "decodeVideo return, isSeeking: " + isSeeking + ", mEngineStatus: " + engineStatus);
            }
        }
    }

    /**
     * Returns null after the decoder has output its EOS buffer, so callers stop drawing a stale
     * frame.
     */
    @Override
    public VideoFrameRenderer getFrameRenderer() {

        if (frameDecodeDone) {
            return null;
        }
        return frameRenderer;
    }

    /**
     * Clamps to 10 ms before the end and skips targets within 10 ms of the current consume
     * position. Before posting, it removes any pending seek so only the newest target is handled.
     * The seeking flag it sets makes an in-progress decode loop end early.
     */
    @Override
    public void seekTo(float time) {
        if (time < 0) {
            return;
        }

        if (eventLooper == null) {
            return;
        }

        if (isUserVideo && time > videoInfo.duration && outputEos) {
            return;
        }
        time = time > videoInfo.duration - 10 ? videoInfo.duration - 10 : time;
        if (Math.abs(time - positionTracker.consumePosition) <= 10) {
            Logger.error(TAG, "no need seek isUserVideo: " + isUserVideo);
            return;
        }
        seeking = true;
        eventLooper.removeEvents(MSG_SEEK);
        sendSeekEvent((long) time);
    }

    // endregion

    // region attach / detach surface texture

    @Override
    public void onGlInit() {

        // Runs only when the surface exists and no texture is attached yet, so repeated GL init
        // calls are ignored.
        if (surfaceTexture != null && oesTextureId == 0) {
            Logger.warn(TAG, "lifecycle-glInit, self: " + hashCode() + " isUserVideo: " + isUserVideo);
            attachSurfaceTexture(); // 创建一个外部纹理附加到上下文
            // 将外部纹理关联到VideoFrameRenderer上
            if (frameRenderer != null) {
                frameRenderer.setTextureId(oesTextureId);
            }

            // If the decoder is already running, a forced decode posts a frame into the newly
            // attached texture; MSG_FORCE_DECODE is one of the events that upload in
            // handleMessage.
            if (isDecoderInit) {
                sendForceDecodeEvent();
            }
        }
    }

    @Override
    public void onGlUnInit() {
        // Clears the renderer's texture before deleting it, so no draw uses the id once it is
        // gone.
        if (surfaceTexture != null && oesTextureId != 0) {
            Logger.warn(TAG, "lifecycle-glUnInit, self: " + hashCode() + " isUserVideo: " + isUserVideo);
            if (frameRenderer != null) {
                frameRenderer.setTextureId(0);
                frameRenderer.requestRender(false);
            }
            detachSurfaceTexture();
        }
    }

    // endregion

    //region 解码消息处理

    @Override
    protected void handleMessage(Message msg) {
        // Runs on the looper thread. Each message clears frameReady, chooses whether to decode and
        // whether to seek first, runs the strategy loop until the decoded position is close
        // enough, optionally uploads the texture, and finally sets frameReady so waiters wake.
        // Codec errors set isExit and report 104 (config) or 102 (extract).
        if (msg == null) {
            return;
        }

        try {
            Logger.verbose(TAG, "receive message, what: " + msg.what + ", value: " + msg.obj + ", msg: " + msg.hashCode());
            // After an error or destroy, every later message returns here; if init never
            // completed, event 1 is reported instead.
            if (isExit) {
                Logger.error(TAG, "decode exit!!! isUserVideo: " + isUserVideo);
                if (!isDecoderInit) {
                    notifyEvent(TAG, 1, 0);
                }
                return;
            }

            boolean needSeekDecode = false;
            boolean needDecodeFrame = false;
            frameReady = false;

            int what = msg.what;
            if (TestConfig.isEnabled() && what == MSG_DEBUG_FAILURE) {
                throwTestCrash();
            }
            switch (what) {
                case MSG_INIT:
                    Logger.error(TAG, "event, decoder init isUserVideo: " + isUserVideo);
                    initVideoDecoder();
                    isDecoderInit = true;
                    needDecodeFrame = true;
                    break;

                // Stores the seek target and asks the tracker whether an extractor seek is needed
                // (forward or backward) before decoding.
                case MSG_SEEK:
                    Logger.error(TAG, "event seek, need seekTo: " + msg.obj + " isUserVideo: " + isUserVideo);
                    needDecodeFrame = true;
                    if (msg.obj != null) {
                        long seekTime = (long) msg.obj;
                        positionTracker.setConsumePosition(seekTime);
                        positionTracker.logPositions();
                    }

                    updateKeySection();
                    int strategy = positionTracker.getStrategy();
                    Logger.warn(TAG, "event seek, strategy: " + strategy + " isUserVideo: " + isUserVideo);
                    needSeekDecode = positionTracker.isSeekStrategy(strategy);
                    break;

                case MSG_DECODE:
                    Logger.debug(TAG, "event, decode isUserVideo: " + isUserVideo);
                    needDecodeFrame = true;
                    if (msg.obj != null) {
                        long decodeTime = (long) msg.obj;
                        positionTracker.setConsumePosition(decodeTime);
                        positionTracker.logPositions();
                    }
                    updateKeySection();
                    int decodeStrategy = positionTracker.getStrategy();
                    // User video that is not in fast-seek mode decides by the raw time gap alone,
                    // ignoring key-frame sections.
                    if (isUserVideo && !isFastSeek) {
                        decodeStrategy = positionTracker.getStrategyByDelta();
                    }

                    needSeekDecode = positionTracker.isSeekStrategy(decodeStrategy);
                    break;

                case MSG_FORCE_DECODE:
                    Logger.debug(TAG, "event, force decode isUserVideo: " + isUserVideo);
                    needDecodeFrame = true;
                    break;

                // Rewinds to the start and clears all positions; a new frame is decoded only when
                // looping.
                case MSG_STOP:
                    Logger.error(TAG, "event stop, need seekTo: 0, isLoop: " + isLoop + " isUserVideo: " + isUserVideo);
                    needDecodeFrame = isLoop;
                    seekExtractor(0);
                    flushCodec();
                    resetFlags();
                    positionTracker.reset();
                    positionTracker.logPositions();

                    break;
            }

            // Messages that arrive before MSG_INIT has completed only run their bookkeeping and
            // decode nothing.
            if (!isDecoderInit) {
                needDecodeFrame = false;
                needSeekDecode = false;
            }

            if (needDecodeFrame) {
                Logger.info(TAG, "request decode a frame");

                // Seeks the extractor to the requested time and decodes the first frame after the
                // key frame; the strategy loop then decodes forward from there.
                if (needSeekDecode) {
                    Logger.error(TAG, "seek to " + positionTracker.consumePosition + " isUserVideo: " + isUserVideo);
                    seekExtractor(positionTracker.consumePosition);
                    decodeUntilOneVideoFrame();
                    positionTracker.logPositions();
                }

                long time = System.currentTimeMillis();
                int frameIndex = decodedFrameIndex;
                boolean decodeOver = false;

                // 初始化后先解码一帧
                if (what == MSG_INIT) {
                    decodeUntilOneVideoFrame();
                    Logger.error(TAG, "event, decoder init, decode one frame isUserVideo: " + isUserVideo);
                    decodeOver = true;
                }

                // 强制解码
                if (what == MSG_FORCE_DECODE) {
                    // Unlike init, a forced decode runs the strategy loop afterwards, so it also
                    // catches up to the consume position.
                    decodeUntilOneVideoFrame();
                    Logger.error(TAG, "event, force decode, decode one frame isUserVideo: " + isUserVideo);
                    decodeOver = false;

                }

                int seekCount = 0;
                // Each pass re-checks the strategy against the new decoded position. Accelerate
                // and seek-forward decode one more frame; seek-backward repositions the extractor
                // and decodes again; stop or none end the loop. EOS, exit, destroy, a newer seek,
                // or more than MAX_SEEK_COUNT backward seeks also end it.
                while (!decodeOver) {
                    updateKeySection();
                    int decodeStrategy = positionTracker.getStrategy();
                    // Paused user video decodes just one frame without consulting strategies.
                    if (isUserVideo && engineStatus == 4) {
                        Logger.info(TAG, "userVideo, key frame count is too little, no need Strategy");
                        decodeUntilOneVideoFrame();
                        decodeOver = true;
                    }
                    // 1.停止
                    else if (decodeStrategy == STRATEGY_STOP) {
                        Logger.debug(TAG, "decode Strategy stop");
                        decodeOver = true;
                    }
                    // 2.加速
                    else if (decodeStrategy == STRATEGY_ACCELERATE) {
                        Logger.debug(TAG, "decode Strategy accelerate");
                        decodeUntilOneVideoFrame();
                    }
                    // 3.向前快转
                    else if (decodeStrategy == STRATEGY_SEEK_FORWARD) {
                        Logger.debug(TAG, "decode Strategy seek forward");
                        decodeUntilOneVideoFrame();
                    }
                    // 4.向后快转
                    else if (decodeStrategy == STRATEGY_SEEK_BACKWARD) {
                        Logger.debug(TAG, "decode Strategy seek backward, count: " + seekCount);
                        seekExtractor(positionTracker.consumePosition);
                        decodeUntilOneVideoFrame();
                        seekCount++;
                        positionTracker.logPositions();
                    }
                    // 5.普通向前，无需继续解码
                    else {
                        decodeOver = true;
                    }

                    if (outputEos || isExit || engineStatus == 6) {
                        decodeOver = true;
                    }

                    if (seeking) {
                        Logger.error(TAG, " stop current decode isUserVideo: " + isUserVideo);
                        decodeOver = true;
                    }

                    if (seekCount > MAX_SEEK_COUNT) {
                        Logger.error(TAG, " failure, exit seek isUserVideo: " + isUserVideo);
                        decodeOver = true;
                    }
                }
                Logger.info(TAG, "一共解码帧数：" + (decodedFrameIndex - frameIndex) + ", 共耗时：" + (System.currentTimeMillis() - time) + " isUserVideo: " + isUserVideo);

                // Uploads only while playing or for init, seek or forced decodes, never for user
                // video and never in save mode; save mode latches the frame itself in
                // requestDecode.
                boolean isUpload = isPlaying || what == MSG_INIT || what == MSG_SEEK || what == MSG_FORCE_DECODE;

                // 用户自定义视频不需要拦截
                isUpload = isUpload && !isUserVideo;

                Logger.info(TAG, "isUpload texture: " + isUpload + ", time: " + positionTracker.decodePosition);
                if (!isSaveMode && isUpload) {
                    uploadTexture();
                }
            }

            // 发送引擎初始化完成消息
            if (what == MSG_INIT) {
                engineStatus = 1;
                isReady = true;
                startTime = System.currentTimeMillis() - startTime;
                Logger.error(TAG, "lifecycle-init cost time:" + startTime + " isUserVideo: " + isUserVideo);
                notifyStatus(TAG, 1, 0);
            }

            // Non-user seeks report status 7 with the decoded position, floored at 0.
            if (what == MSG_SEEK && !isUserVideo) {
                long time = Math.max(0, positionTracker.decodePosition);
                Logger.error(TAG, "seek callback:" + time);
                notifyStatus(TAG, 7, time);
            }

            // Clearing seeking here lets the next seekTo cancel loops again, and frameReady
            // releases any thread in waitCurrentFrameFinish.
            seeking = false;
            frameReady = true;
            Logger.info(TAG, "decode 解码事件完成" + " isUserVideo: " + isUserVideo);
        } catch (MediaCodecConfigException e) {
            Logger.error(TAG, "initVideoDecoder exception: " + e.toString() + " isUserVideo: " + isUserVideo);
            isExit = true;
            notifyError(TAG, 104, ErrorCodes.describe(104));
        } catch (MediaCodecExtractException e) {
            Logger.error(TAG, "doExtract exception: " + e.toString() + ", decode time: " + positionTracker.decodePosition + " isUserVideo: " + isUserVideo);
            isExit = true;
            notifyError(TAG, 102, ErrorCodes.describe(102));
        }
    }

    //endregion

    //region SurfaceTexture.OnFrameAvailableListener callback
    @Override // SurfaceTexture.OnFrameAvailableListener;  may be called on arbitrary thread
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Logger.verbose(TAG, "onFrameAvailable");
    }

    //endregion

    // region video control interface

    @Override
    public void pause() {
        // Ignored when already paused, stopped or destroyed; pausing only changes state, and a
        // running decode loop is not interrupted.
        if (engineStatus == 4 || engineStatus == 5 || engineStatus == 6) {
            return;
        }

        isPlaying = false;
        Logger.warn(TAG, "lifecycle-operation-pause, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        engineStatus = 4;

        notifyStatus(TAG, 4, 0);
    }

    @Override
    public void play() {
        // Reads the strategy before resetting positions to 0. If the decoder was far from its
        // target, a seek to 0 is posted; otherwise a plain decode request at 0 is enough.
        if (engineStatus == 2) {
            return;
        }

        isPlaying = true;
        Logger.warn(TAG, "lifecycle-operation-play, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        engineStatus = 2;
        int strategy = positionTracker.getStrategy();
        positionTracker.reset();
        if (strategy == STRATEGY_ACCELERATE || positionTracker.isSeekStrategy(strategy)) {
            sendSeekEvent(0);
        } else {
            sendDecodeRequest(0);
        }

        notifyStatus(TAG, 2, 0);
    }

    @Override
    public void resume() {
        // Reposts a decode with no time, so the existing consume position is kept and the decoder
        // catches up to it.
        if (engineStatus == 3) {
            return;
        }

        isPlaying = true;
        Logger.warn(TAG, "lifecycle-operation-resume, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        engineStatus = 3;
        sendResumeEvent();

        notifyStatus(TAG, 3, 0);
    }

    @Override
    public void stop() {
        // Preview mode posts MSG_STOP to rewind the extractor; save mode only changes status.
        if (engineStatus == 5 || engineStatus == 6) {
            return;
        }

        isPlaying = false;
        Logger.warn(TAG, "lifecycle-operation-stop, self: " + hashCode());
        engineStatus = 5;

        if (!isSaveMode) {
            sendEmptyEvent(MSG_STOP);
        }

        notifyStatus(TAG, 5, 0);
    }

    @Override
    public void loadUri(Uri uri) {
        // Runs once per engine: an existing SurfaceTexture means it has already loaded. It sets up
        // video info and resource info, then the surface and renderer, then the extractor. Without
        // a video track it reports ready (1) and then error 103 and stops. Otherwise it prepares
        // the codec, registers the looper callback, resets state, and posts MSG_INIT to start the
        // decoder on the looper thread.
        if (uri == null) {
            Logger.error(TAG, "load resource error. video uri path is null!");
            return;
        }

        if (surfaceTexture != null) {
            // 防止引擎初始化两次渲染线程
            return;
        }

        if (TextUtils.isEmpty(resourcePath)) {
            resourcePath = UriUtils.getFilePath(context, uri);
        }

        // Load start time; MSG_INIT later turns it into elapsed milliseconds for logging.
        startTime = System.currentTimeMillis();

        mUri = uri;
        onVideoInfoReady(uri);

        loadResourceInfo(resourcePath);

        initSurface();
        createFrameRenderer();
        videoTrackIndex = prepareExtractor();
        if (videoTrackIndex < 0) {
            engineStatus = 1;
            notifyStatus(TAG, 1, 0);
            notifyError(TAG, 103, ErrorCodes.describe(103));
            startTime = 0;
            return;
        }
        bufferInfo = new MediaCodec.BufferInfo();
        prepareCodec();
        registerDecodeCallback();
        resetDecodeState();

        sendInitEvent();
    }

    // endregion

    // region position tracker
    private class PositionTracker {

        // 当前消耗进度
        volatile long consumePosition = 0;
        // 当前解码帧进度
        volatile long decodePosition = 0;
        // 采样时的进度
        volatile long samplePosition = 0;

        // 向前参考的阈值
        private int decodeThreshold = 40;
        // seekTo的阈值
        private int seekThreshold = 200;

        // 关键帧时间区间
        private long[] keySection = { -1, 1 };

        /**
         * Only forward and backward seeks count as seek strategies; accelerate also decodes ahead
         * but never moves the extractor.
         */
        boolean isSeekStrategy(int strategy) {
            return strategy == STRATEGY_SEEK_BACKWARD || strategy == STRATEGY_SEEK_FORWARD;
        }

        void logPositions() {
            Logger.debug(TAG, "consumePosition: " + consumePosition + ", decodePosition: " + decodePosition + ", samplePosition: " + samplePosition);
        }

        /**
         * Puts the section back to {-1, 1}, whose negative product makes getStrategy fall back to
         * getStrategyByDelta.
         */
        void reset() {
            consumePosition = 0;
            decodePosition = 0;
            samplePosition = 0;
            keySection = new long[] { -1, 1 };
        }

        void setSeekThreshold(int seekThreshold) {
            this.seekThreshold = seekThreshold;
        }

        void setDecodeThreshold(int decodeThreshold) {
            this.decodeThreshold = decodeThreshold;
        }

        /**
         * With a valid section it first checks whether the decoded position lies outside the
         * key-frame span by more than four decode thresholds; if so it seeks. Otherwise it
         * compares the gap between the requested and decoded positions. Example: section {2000,
         * 4000}, threshold 20, seek threshold 200. Decoded 4100 is past 4080, so it seeks
         * backward. Requested 2500 against decoded 2400 (gap +100) accelerates. A gap of -100
         * stops, -10 needs nothing, and -300 seeks backward.
         */
        int getStrategy() {
            int strategy = STRATEGY_SEEK_BACKWARD;
            if (keySection == null || keySection.length < 2 || keySection[0] * keySection[1] < 0) {
                return getStrategyByDelta();
            }

            long deltaTime = consumePosition - decodePosition;

            // 先判断落点是否在关键帧之间
            if (decodePosition > keySection[1] + decodeThreshold * 4) {
                strategy = STRATEGY_SEEK_BACKWARD;
            } else if (decodePosition < keySection[0] - decodeThreshold * 4) {
                strategy = STRATEGY_SEEK_FORWARD;
            } else {
                // 关键帧之间的关系
                // 关键帧1-->----<--关键帧2

                if (deltaTime > decodeThreshold) {
                    strategy = STRATEGY_ACCELERATE;
                } else if (deltaTime < -decodeThreshold && deltaTime >= -seekThreshold) {
                    strategy = STRATEGY_STOP;
                } else if (deltaTime >= -seekThreshold) {
                    strategy = STRATEGY_NONE;
                } else {
                    strategy = STRATEGY_SEEK_BACKWARD;
                }
            }
            Logger.info(TAG, "decode deltaTime: " + deltaTime + ", strategy: " + strategy);

            if (keySection != null && keySection.length >= 2) {
                Logger.debug(TAG, "decode keySection: " + keySection[0] + ", " + keySection[1]);
            }

            return strategy;
        }

        /**
         * Uses only the gap between the requested and decoded positions. With thresholds 20 and
         * 200: a gap of 250 seeks forward, -250 seeks backward, 50 accelerates, -50 stops, and 0
         * needs nothing.
         */
        int getStrategyByDelta() {
            long delta = consumePosition - decodePosition;
            int strategy;
            if (delta >= seekThreshold) {
                strategy = STRATEGY_SEEK_FORWARD;
            } else if (delta <= -seekThreshold) {
                strategy = STRATEGY_SEEK_BACKWARD;
            } else if (delta > decodeThreshold) {
                // 根据消费为准
                strategy = STRATEGY_ACCELERATE;
            } else if (delta < -decodeThreshold) {
                strategy = STRATEGY_STOP;
            } else {
                strategy = STRATEGY_NONE;
            }
            Logger.info(TAG, "decode deltaTime: " + delta + ", strategy: " + strategy);
            return strategy;
        }

        void setConsumePosition(long consumePosition) {
            this.consumePosition = consumePosition;
        }

        void setDecodePosition(long decodePosition) {
            this.decodePosition = decodePosition;
        }

        /**
         * Any missing, short or negative section is replaced by the {-1, 1} default, so
         * getStrategy uses the gap-only rule before the first key frame or with too few key
         * frames.
         */
        void setKeySection(long[] keySection) {
            if (keySection == null || keySection.length < 2 || keySection[0] < 0 || keySection[1] < 0) {
                this.keySection = new long[] { -1, 1 };
            } else {
                this.keySection = keySection;
                Logger.debug(TAG, "decode keySection: " + keySection[0] + ", " + keySection[1]);
            }
        }

        void setSamplePosition(long samplePosition) {
            this.samplePosition = samplePosition;
        }
    }
    //endregion

    public static class MediaCodecExtractException extends Exception {
        /**
         * Thrown for failures while feeding or draining the codec, or by the test crash;
         * handleMessage reports it as error 102 and sets isExit.
         */
        public MediaCodecExtractException(String errInfo) {
            super(errInfo);
        }
    }

    public static class MediaCodecConfigException extends Exception {
        /**
         * Thrown when the decoder cannot be created, configured or started; handleMessage reports
         * it as error 104 and sets isExit.
         */
        public MediaCodecConfigException(String errInfo) {
            super(errInfo);
        }
    }

}
