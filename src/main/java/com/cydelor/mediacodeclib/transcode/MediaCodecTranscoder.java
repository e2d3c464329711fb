/*
 * Re-encodes the video track of a source file to H.264 in an MP4, resizing, rotating, cropping and
 * optionally handing each frame to a listener as a GL texture, then copies the audio track across
 * unchanged unless it is removed. transcode forwards to transcodeInternal. That method validates
 * the input, reads source metadata, derives output size, rotation and bitrate, opens two
 * extractors and the muxer, and registers the audio track. It then runs transcodeTrack (decoder to
 * surface to GL to encoder to muxer), copySamples for audio, and finally releaseCodecs. The steps
 * share state through instance fields, so one instance runs one transcode at a time.
 */
package com.cydelor.mediacodeclib.transcode;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediacodeclib.listener.TranscodeListener;
import com.cydelor.mediacodeclib.gl.EglCore;
import com.cydelor.mediacodeclib.gl.EncoderInputSurface2;
import com.cydelor.mediacodeclib.gl.TextureDrawer;
import com.cydelor.mediacodeclib.bean.TranscodeParam;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * API 18 is the level at which MediaMuxer and MediaCodec.createInputSurface became available, and
 * both are used below.
 */
@TargetApi(18)
public class MediaCodecTranscoder {

    private static final String TAG = "MediaCodecTransCoder";
    private static final String MIME_TYPE = "video/avc";

    /**
     * These -1 values are only placeholders; transcodeInternal overwrites the size and bitrate
     * before any codec is configured.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;
    private int bitrate = -1;
    /**
     * Normalized by transcodeInternal to one of 0, 90, 180 or 270, and passed to TextureDrawer
     * when it is first created.
     */
    private int videoRotate = 0;// 需要额外旋转的角度

    private MediaMuxer muxer;
    private MediaCodec encoder;
    private MediaCodec decoder;
    private TranscodeListener listener;
    private RectF cropArea;
    /**
     * Created lazily in the decode loop, only when a listener is set; it renders into an offscreen
     * texture at the output size that the listener can process.
     */
    private EglCore offscreenRenderer; //encoder 需要和 eglContext 在一起
    /**
     * Also created lazily on the first listener frame; its rotation and crop are fixed at
     * creation, and releaseCodecs frees it.
     */
    private TextureDrawer textureFilter;//需要和 eglContext 在一起

    private int videoMaxInputSize;
    private int audioMaxInputSize;
    private int frameRate;
    /**
     * Counts the frames passed through requestKeyframe; transcodeInternal resets it to 0 at the
     * start of each run.
     */
    private int frameCount;
    /**
     * Share of the progress bar given to video when audio is copied afterwards; audio progress
     * then continues from this value.
     */
    private float progressBase = 0.9f;//视频进度占比
    private String sourcePath;
    private String destPath;
    private int muxerVideoTrack;
    /**
     * One BufferInfo is shared by the encoder and decoder dequeue calls, so its fields are only
     * meaningful right after the dequeue that filled them.
     */
    private MediaCodec.BufferInfo bufferInfo;
    private EncoderInputSurface2 encodeSurface;
    /**
     * Stays -1 when no audio track is added; transcodeTrack scales video progress by progressBase
     * only when this is 0 or more.
     */
    private int muxerAudioTrack = -1;
    private int srcWidth;
    private int srcHeight;
    private int srcRotation;//视频源的rotation
    private int outputRotation;//输出视频的rotation
    private boolean keyframeEnabled = true;
    /**
     * Filled from the metadata duration in milliseconds times 1000, and used as the divisor for
     * progress.
     */
    private long durationUs;
    /**
     * Subtracted from audio timestamps in copySamples when computing progress.
     */
    private long startPtsUs = -1;

    //判断宽高是否有误
    private boolean isInvalidSize(int width, int height) {
        // Rejects a width or height of zero or below; transcodeInternal calls this before the
        // metadata is read.
        return width <= 0 || height <= 0;
    }

    /**
     * 转码单个轨道(视频)
     *
     * @param extractor 从extractor里获取对应轨道的数据
     * @param trackIndex 选中的轨道编号
     * @param startUs 裁剪开始的时间(微秒)
     * @param endUs 裁剪结束的时间(微秒)
     * @return true处理成功 false出错
     */
    private boolean transcodeTrack(MediaExtractor extractor, int trackIndex, long startUs,
                                   long endUs) {
        // The source track format both picks the decoder MIME type and configures the decoder in
        // setupCodecs.
        MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
        if (!setupCodecs(inputFormat))
            return false;
        // allInputDecoded means EOS has been queued to the decoder, allOutputDecoded means the
        // decoder reported EOS and the encoder was told, and allOutputEncoded ends the outer loop.
        boolean allInputDecoded = false;
        boolean allOutputEncoded = false;
        boolean allOutputDecoded = false;
        // Each dequeue waits at most 2500 µs, so the loop polls both codecs in turn instead of
        // blocking on one.
        long timeoutUs = 2500L;
        try {
            // Before API 21 buffers are reached through these arrays; later levels use
            // getInputBuffer and getOutputBuffer per index.
            ByteBuffer[] decInputBuffers = decoder.getInputBuffers();
            ByteBuffer[] encOutputBuffers = encoder.getOutputBuffers();
            // Stays -1 until a muxer track exists, whichever branch adds it first; this keeps
            // addTrack and start from being called twice.
            int outTrackIndex = -1;
            // transcodeInternal passes -1, so no seek happens there; with a positive start the
            // seek lands on a sync frame at or before it, and frames before startUs are later
            // filtered at write time.
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            while (!allOutputEncoded) {
                // Feed encoded data from the extractor to the decoder
                if (!allInputDecoded) {
                    // The extractor reports -1 once it has no more samples, which is the signal to
                    // queue EOS to the decoder.
                    int trackIndex2 = extractor.getSampleTrackIndex();
                    if (trackIndex2 == -1) {
                        // If no input buffer frees up within the timeout, nothing is queued and
                        // the next outer pass tries again.
                        int decInputIndex = decoder.dequeueInputBuffer(timeoutUs);
                        if (decInputIndex >= 0) {
                            decoder.queueInputBuffer(decInputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            LogUtils.debug(TAG, "EOS" + true);
                            allInputDecoded = true;
                        }
                    } else if (trackIndex2 >= 0) {
                        int decInputIndex = decoder.dequeueInputBuffer(timeoutUs);
                        if (decInputIndex >= 0) {
                            ByteBuffer decInputBuffer;
                            if (Build.VERSION.SDK_INT < 21) {
                                decInputBuffer = decInputBuffers[decInputIndex];
                              } else {
                                decInputBuffer = decoder.getInputBuffer(decInputIndex);
                              }

                            // A negative size also marks the end of the data, and is handled the
                            // same way as the -1 track index.
                            int chunkSize = extractor.readSampleData(decInputBuffer, 0);
                            if (chunkSize >= 0) {
                                decoder.queueInputBuffer(decInputIndex, 0, chunkSize,
                                        extractor.getSampleTime(), 0);
                                // The extractor advances only after the sample is queued, so a
                                // pass with no free input buffer re-reads the same sample later.
                                extractor.advance();
                            } else {
                                // All decoding of this track is done.
                                decoder.queueInputBuffer(decInputIndex, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                allInputDecoded = true;
                            }
                        }
                    }
                }
                // Drain encoded data/stop the muxer/stop the encoder and the
                // decoder
                boolean encDrain = true;
                boolean decDrain = !allOutputDecoded;
                while (encDrain || decDrain) {
                    int encOutputIndex = encoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
                    if (encOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        encDrain = false;
                    } else if (encOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        if(Build.VERSION.SDK_INT < 21){
                            encOutputBuffers = encoder.getOutputBuffers();
                        }

                    } else if (encOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = encoder.getOutputFormat();
                        if (outTrackIndex == -1) {
                            outTrackIndex = muxer.addTrack(newFormat);
                            muxerVideoTrack = outTrackIndex;
                            muxer.start();
                        }
                    } else if (encOutputIndex < 0) {
                        throw new RuntimeException(
                                "unexpected result from mVideoEncoder.dequeueOutputBuffer: " + encOutputIndex);

                    } else {
                        ByteBuffer encOutputBuffer;
                        if (Build.VERSION.SDK_INT < 21) {
                            encOutputBuffer = encOutputBuffers[encOutputIndex];
                        } else {
                            encOutputBuffer = encoder.getOutputBuffer(encOutputIndex);
                        }
                        if (encOutputBuffer == null) {
                            throw new RuntimeException(
                                    "encoderOutputBuffer " + encOutputIndex + " was null");
                        }
                        // Buffers of one byte or less, such as an empty EOS buffer, are not
                        // written, but their flags are still checked below.
                        if (bufferInfo.size > 1) {
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                LogUtils.debug(TAG,
                                        "buffer presentationTime:" + bufferInfo.presentationTimeUs);
                                // With startUs of -1 every frame passes this check;
                                // requestKeyframe runs once per written frame and advances
                                // frameCount.
                                if (bufferInfo.presentationTimeUs > startUs) {
                                    requestKeyframe();
                                    muxer.writeSampleData(muxerVideoTrack, encOutputBuffer, bufferInfo);
                                }
                                // The end cut applies only when endUs is positive and after
                                // startUs; with the -1 and -1 passed by transcodeInternal it never
                                // triggers.
                                if (endUs > startUs && endUs > 0
                                        && bufferInfo.presentationTimeUs > endUs) {
                                    // The buffer must be released here because the break skips the
                                    // release below; setting all three flags ends both loops.
                                    encoder.releaseOutputBuffer(encOutputIndex, false);
                                    allOutputEncoded = true;
                                    allInputDecoded = true;
                                    allOutputDecoded = true;
                                    break;
                                }

                            } else if (outTrackIndex == -1) {
                                // Copies exactly the valid region, from offset to offset plus
                                // size, out of the encoder buffer.
                                byte[] temp = new byte[bufferInfo.size];
                                ((Buffer) encOutputBuffer).limit(bufferInfo.size + bufferInfo.offset);
                                ((Buffer) encOutputBuffer).position(bufferInfo.offset);
                                encOutputBuffer.get(temp);
                                ByteBuffer buffer0 = null;
                                ByteBuffer buffer1 = null;

                                // Scans backwards for the H.264 start code 00 00 00 01 with i
                                // above 3 and splits in front of it. For a 30-byte buffer whose
                                // last start code sits at bytes 18 to 21, i is 21, csd-0 gets
                                // bytes 0 to 17 and csd-1 gets the remaining 12.
                                for (int i = bufferInfo.size - 1; i >= 0 && i > 3; --i) {
                                    if (temp[i] == 1 && temp[i - 1] == 0 && temp[i - 2] == 0
                                            && temp[i - 3] == 0) {
                                        buffer0 = ByteBuffer.allocate(i - 3);
                                        buffer1 = ByteBuffer.allocate(bufferInfo.size - (i - 3));
                                        ((Buffer) buffer0.put(temp, 0, i - 3)).position(0);
                                        ((Buffer) buffer1.put(temp, i - 3, bufferInfo.size - (i - 3)))
                                                .position(0);
                                        break;
                                    }
                                }
                                MediaFormat outFormat =
                                        MediaFormat.createVideoFormat(MIME_TYPE, outputWidth, outputHeight);
                                // If no later start code is found, the track is added without csd
                                // entries.
                                if (buffer0 != null && buffer1 != null) {
                                    outFormat.setByteBuffer("csd-0", buffer0);
                                    outFormat.setByteBuffer("csd-1", buffer1);
                                }
                                outTrackIndex = muxer.addTrack(outFormat);
                                muxer.start();
                            }
                        }
                        // The encoder's EOS flag is what normally ends the outer loop after the
                        // decoder's EOS has been passed on.
                        allOutputEncoded = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoder.releaseOutputBuffer(encOutputIndex, false);
                    }
                    // The decoder is polled only after the encoder reports nothing ready, so
                    // finished encoder output is drained before a new frame is fed in.
                    if (encOutputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        continue;
                    }
                    if (!allOutputDecoded) {
                        int decOutputIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
                        if (decOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // no output available yet
                            decDrain = false;

                        } else if (decOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // 解码输出到surface，无需处理buffer变化

                        } else if (decOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat newFormat = decoder.getOutputFormat();
                            LogUtils.debug(TAG, "newFormat: " + newFormat);

                        } else if (decOutputIndex < 0) {
                            throw new RuntimeException(
                                    "unexpected result from mVideoDecoder.dequeueOutputBuffer: "
                                            + decOutputIndex);

                        } else { // decOutputIndex >=0
                            // A non-empty output buffer is sent to the decoder surface by
                            // releasing it with render set to true; empty ones, like the EOS
                            // buffer, are just returned.
                            boolean doRender = (bufferInfo.size != 0);
                            decoder.releaseOutputBuffer(decOutputIndex, doRender);
                            if (doRender) {
                                boolean errorWait = false;
                                try {
                                    // Waits for the rendered frame to reach the surface texture;
                                    // if this fails the frame is dropped but decoding continues.
                                    encodeSurface.awaitNewImage();
                                } catch (Exception e) {
                                    LogUtils.e(TAG, e.getMessage());
                                    errorWait = true;
                                }
                                if (!errorWait) {
                                    if (listener != null) {
                                        if (offscreenRenderer == null) {
                                            offscreenRenderer = new EglCore(outputWidth, outputHeight);
                                        }

                                        // The decoded frame is drawn into the offscreen target.
                                        // Its texture goes to the listener, which returns the
                                        // texture to encode, and TextureDrawer then draws that
                                        // onto the encoder surface with rotation and crop.
                                        GLES20.glViewport(0,0, outputWidth, outputHeight);
                                        offscreenRenderer.bind();
                                        encodeSurface.drawImage();
                                        offscreenRenderer.unbind();
                                        int textureId = listener.onProcessTexture(
                                                offscreenRenderer.getTextureId(),
                                                outputWidth, outputHeight);
                                        if (textureFilter == null) {
                                            textureFilter = new TextureDrawer(videoRotate,false,false);
                                            textureFilter.setCropArea(cropArea);
                                        }
                                        textureFilter.draw(textureId);
                                    } else {
                                        // Without a listener the frame is drawn straight onto the
                                        // encoder surface, and no offscreen target or
                                        // TextureDrawer is created.
                                        encodeSurface.drawImage();
                                    }
                                    // The timestamp is converted from microseconds to nanoseconds
                                    // for the EGL surface, e.g. 33,333 µs becomes 33,333,000 ns.
                                    encodeSurface.setPresentationTime(bufferInfo.presentationTimeUs * 1000);
                                    if (listener != null) {
                                        // Example: pts 5,000,000 over a 10,000,000 µs duration
                                        // gives 0.5; with an audio track to copy it becomes 0.45,
                                        // leaving the rest for copySamples.
                                        float progress = ((float) bufferInfo.presentationTimeUs / durationUs);
                                        // When a trim window is set, progress is measured within
                                        // it and frames before the window report 0.
                                        if (endUs > startUs && endUs > 0) {
                                            progress = ((float) (bufferInfo.presentationTimeUs - startUs) / (endUs - startUs));
                                            if (bufferInfo.presentationTimeUs < startUs) {
                                                progress = 0f;
                                            }
                                        }
                                        if (muxerAudioTrack >= 0) {
                                            progress = progress * progressBase;
                                        }
                                        if (progress > 1f) {
                                            progress = 1f;
                                        }
                                        listener.onProgress(progress);
                                    }
                                    // Swapping buffers submits the drawn frame, with the timestamp
                                    // set above, to the encoder's input surface.
                                    encodeSurface.swapBuffers();
                                }
                            }
                            // Passing the decoder EOS on through signalEndOfInputStream is what
                            // makes the encoder eventually emit its own EOS buffer.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                LogUtils.e(TAG, "decoder stream end");
                                encoder.signalEndOfInputStream();
                                allOutputDecoded = true;
                                decDrain = false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return false;
        } finally {
            // The extractor passed in is released here in every case.
            if (extractor != null) {
                extractor.release();
            }
        }
        return true;
    }

    /**
     * 初始化编码器和解码器
     * 
     * 创建encoder 时surface为空，然后使用createInputSurface()得到surface
     * 关联到eglContext 上
     * 
     * 创建解码器 时将encodeSurface提供的surface作为参数传入，这样解码的数据会输出到该surface上，
     * 再通过 opengl 绘制到encoder的输入surface
     * 
     * @param outputFormat 视频轨道的MediaFormat 用于初始化解码器
     * @return true 初始化成功
     */
    private boolean setupCodecs(MediaFormat outputFormat) {
        // A fresh BufferInfo is created for each run and shared by both codecs in transcodeTrack.
        bufferInfo = new MediaCodec.BufferInfo();
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("create encoder error: " + e.toString());
            }
            return false;
        }

        MediaFormat videoEncoderFormat =
                MediaFormat.createVideoFormat(MIME_TYPE, outputWidth, outputHeight);
        // Surface color format means the encoder takes frames from its input surface and not from
        // byte buffers.
        videoEncoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoEncoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);// 码率
        videoEncoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE,frameRate);// 帧率
        // Asks for one key frame per second; requestKeyframe may request more while muxing.
        videoEncoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);// 关键帧间隔
        LogUtils.e(TAG, "videoEncoderFormat: " + videoEncoderFormat);

        try {
            // The order matters: createInputSurface must come after configure and before start,
            // and makeCurrent binds the GL context on this thread before any drawing.
            encoder.configure(videoEncoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encodeSurface = new EncoderInputSurface2(encoder.createInputSurface());
            encodeSurface.makeCurrent();
            encoder.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "MediaCode configure Encoder err:" + e.toString());
            if (listener != null) {
                listener.onError("configure encoder error: " + e.toString());
            }
            return false;
        }

        try {
            // The decoder is picked by the source track's MIME type, which may differ from the
            // H.264 output type.
            decoder = MediaCodec.createDecoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e){
            e.printStackTrace();
            if (listener != null) {
                listener.onError("create decoder error: " + e.toString());
            }
            return false;
        }
        LogUtils.e(TAG, "videoDecoderInputFormat: " + outputFormat);

        // The decoder surface has to be prepared before it is fetched and handed to the decoder as
        // its output target.
        encodeSurface.prepareDecoderSurface();
        try {
            // With an output surface the decoded frames are not read as bytes; they are shown
            // through releaseOutputBuffer with render set to true.
            decoder.configure(outputFormat, encodeSurface.getDecoderSurface(), null, 0);
            decoder.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "MediaCode configure Decoder err:" + e.toString());
            if (listener != null) {
                listener.onError("configure decoder error: " + e.toString());
            }
            return false;
        }
        // Reset so a new muxer track index is assigned when the encoder format becomes known.
        muxerVideoTrack = -1;
        return true;
    }

    /**
     * GL helpers are released first, then both codecs, the encoder surface and finally the muxer;
     * each reference is set to null so a repeat call does nothing.
     */
    private void releaseCodecs() {
        if (offscreenRenderer != null) {
            offscreenRenderer.release();
            offscreenRenderer = null;
        }

        if (textureFilter != null) {
            textureFilter.release();
            textureFilter = null;
        }
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
            if (encodeSurface != null) {
                encodeSurface.release();
                encodeSurface = null;
            }
            if (muxer != null) {
                // Stopping the muxer finalizes the MP4 file.
                muxer.stop();
                muxer.release();
                muxer = null;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "exception:" + e.toString());
        }
    }

    /**
     * 按已编码的帧数，在需要时向encoder请求生成关键帧
     */
    private void requestKeyframe() {
        // When frameRate is above 25, a sync frame is requested every 25 frames counted, e.g. at
        // frames 0, 25 and 50 for 30 fps.
        boolean b5S = frameRate > 25 && frameCount % 25 == 0;
        // The second case applies only when keyframeEnabled is false; then a request is made every
        // frameRate frames, skipping frame 0.
        if (b5S || (!keyframeEnabled && (frameCount != 0 && frameCount % frameRate == 0))) {
            // MediaCodec.setParameters exists from API 19, so below that no request is made.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    encoder.setParameters(bundle);
                } catch (Exception e) {
                    LogUtils.e(TAG, "requestKeyframe err:" + e.toString());
                }
            }
        }
        // The counter advances on every call, whether or not a request was made.
        frameCount++;
    }

    /**
     * 转码
     * 
     * @param sourcePath 输入文件路径
     * @param destPath 输出文件路径
     * @param outWidth 输出文件宽度
     * @param outHeight 输出文件高度
     * @param bitrate 码率
     * @param rectF 裁切的区域
     * @param rotation 旋转角度
     * @param needDealWithRotation 是否处理视频源的rotaion
     * @param removeAudio 是否去掉音频
     * @param transcodeListener 转码接口结果的回调
     * @return true执行成功
     */
    private boolean transcodeInternal(String sourcePath, String destPath, int outWidth, int outHeight,
                                      int bitrate, RectF rectF, int rotation, boolean needDealWithRotation, boolean removeAudio,
                                      TranscodeListener transcodeListener) {
        boolean result = false;
        frameCount = 0;
        // With audio removed, video progress covers the whole 0 to 1 range.
        progressBase = removeAudio ? 1f : progressBase;
        cropArea = rectF;
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        // Negative angles are brought into range by adding whole turns. For -90: 90/360 is 0, plus
        // 1 gives 360, and 360 minus 90 is 270. For -450 the result is 720 minus 450, which is
        // 270.
        if (rotation < 0) {
            videoRotate = (Math.abs(rotation) / 360 + 1) * 360 + rotation;
        } else {
            // Positive angles keep the remainder of a full turn, e.g. 450 becomes 90.
            videoRotate = (rotation - (rotation / 360 * 360));
        }

        // Any angle left that is not a right angle, such as 45, or 360 from an input of -360,
        // falls back to 0.
        if (videoRotate != 90 && videoRotate != 270 && videoRotate != 180 && videoRotate != 0) {
            videoRotate = 0;
        }
        this.listener = transcodeListener;
        File file = new File(sourcePath);
        if (!file.exists()) {
            if (listener != null) {
                listener.onError("file not exist");
            }
            return false;
        }
        if (!file.canRead()) {
            if (listener != null) {
                listener.onError("file can not read");
            }
            return false;
        }
        // Size is validated before metadata is read, so a zero or negative width or height ends
        // the call here.
        if (isInvalidSize(outWidth, outHeight)) {
            if (listener != null) {
                listener.onError("invalid transcode params");
            }
            return false;
        }

        //获取源视频的分辨率、时长和旋转角度
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this.sourcePath);
        String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//宽
        String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//高
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
        String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//旋转角度
        // A missing metadata value leaves the matching field unchanged.
        if (w != null) {
            srcWidth = Integer.parseInt(w);
        }
        if (h != null) {
            srcHeight = Integer.parseInt(h);
        }
        if (duration != null) {
            // Metadata gives milliseconds; progress works in microseconds.
            durationUs = Long.parseLong(duration) * 1000;
        }
        if (rotate != null) {
            srcRotation = Integer.parseInt(rotate);
        }

        this.bitrate = bitrate;
        this.outputWidth = outWidth;
        this.outputHeight = outHeight;
        if (outWidth < 0) {
            this.outputWidth = srcWidth;
        }
        if (outHeight < 0) {
            this.outputHeight = srcHeight;
        }

        //确保旋转角度的有效值
        srcRotation = srcRotation % 360;
        srcRotation = srcRotation >= 0 ? srcRotation : 360 + srcRotation;
        // The source rotation is added only when needDealWithRotation is set, then the sum is
        // normalized the same way.
        outputRotation = needDealWithRotation ? srcRotation + videoRotate : videoRotate;
        outputRotation = outputRotation % 360;
        outputRotation = outputRotation >= 0 ? outputRotation : 360 + outputRotation;
        //当处理了旋转信息后，如果旋转了90或270度，交换宽高
        if (outputRotation == 90 || outputRotation == 270) {
            int tmp = this.outputWidth;
            this.outputWidth = this.outputHeight;
            this.outputHeight = tmp;
        }

        // The output is never larger than the source. If either side exceeds it, the source size
        // is used in the output's orientation, e.g. a 1920x1080 request on a 1280x720 source
        // becomes 1280x720.
        if (Math.max(srcWidth, srcHeight) < Math.max(outputWidth, outputHeight)
                || Math.min(srcWidth, srcHeight) < Math.min(outputWidth, outputHeight)) {
            if (this.outputWidth > this.outputHeight) {
                this.outputWidth = Math.max(srcWidth, srcHeight);
                this.outputHeight = Math.min(srcWidth, srcHeight);
            } else {
                this.outputHeight = Math.max(srcWidth, srcHeight);
                this.outputWidth = Math.min(srcWidth, srcHeight);
            }
        }

        {
            // Width is kept and height recomputed to the source aspect ratio. For a 1920x1080
            // source the ratio is about 1.778, so a landscape width of 1280 gives a height of 720
            // and a portrait width of 720 gives 1280.
            float srcRatio = (float) Math.max(srcWidth, srcHeight) / Math.min(srcWidth, srcHeight);
            if (this.outputWidth > this.outputHeight) {
                double height = this.outputWidth / srcRatio;
                this.outputHeight = (int) (height + 0.5);
            } else {
                double height = this.outputWidth * srcRatio;
                this.outputHeight = (int) (height + 0.5);
            }
        }

        // Both sides round down to a multiple of 16, e.g. 1080 becomes 1072.
        this.outputWidth = (this.outputWidth / 16) * 16;
        this.outputHeight = (this.outputHeight / 16) * 16;
        if (this.bitrate < 0) {
            // With no bitrate given it comes from the size table, e.g. 1280x720 has a long side of
            // at least 1080, giving 4,992,000.
            this.bitrate = (int) estimateBitrate(this.outputWidth, this.outputHeight, 1.0f);
        }
        MediaExtractor audioExtractor = null;
        MediaExtractor videoExtractor = null;
        try {
            // Two extractors on the same file let video and audio be read independently, with each
            // selecting just one track.
            videoExtractor = createExtractor();
            int videoIndex = selectTrack(videoExtractor, true);
            audioExtractor = createExtractor();
            int audioIndex = selectTrack(audioExtractor, false);
            muxer = new MediaMuxer(this.destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (videoIndex != -1) {
                MediaFormat inputFormat = videoExtractor.getTrackFormat(videoIndex);
                try {
                    // A missing key surfaces as a NullPointerException, which falls back to 1 MiB,
                    // as does a value of zero or below.
                    videoMaxInputSize = inputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                } catch (NullPointerException e) {
                    LogUtils.e(TAG, "video fmt max_input_size null");
                    videoMaxInputSize  = 1024 * 1024;
                }
                videoMaxInputSize = videoMaxInputSize > 0 ? videoMaxInputSize : 1024 * 1024;
                try {
                    // Without a frame-rate key 30 is used; the value feeds the encoder format and
                    // requestKeyframe.
                    frameRate = inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch (NullPointerException e){
                    frameRate = 30;
                    LogUtils.e(TAG, "KEY_FRAME_RATE not exits use default 30");
                }

            }
            if (audioIndex >= 0 && !removeAudio) {
                // Rewinds the audio extractor so copying starts from the first sample.
                audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                MediaFormat inputFormat = audioExtractor.getTrackFormat(audioIndex);
                try {
                    audioMaxInputSize = inputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                } catch (NullPointerException e) {
                    audioMaxInputSize = 8 * 1024;
                }
                audioMaxInputSize = audioMaxInputSize > 0 ? audioMaxInputSize : 8 * 1024;
                // The audio track is added before transcodeTrack adds video and starts the muxer,
                // because tracks cannot be added after start.
                muxerAudioTrack = muxer.addTrack(inputFormat);
            }
            {
                // Passing -1 for both start and end transcodes the whole file with no trim.
                if (transcodeTrack(videoExtractor, videoIndex, -1, -1)) {
                    if (!removeAudio) {
                        // Audio is copied only after the video pass succeeds, into the muxer that
                        // pass started.
                        copySamples(audioExtractor, muxerAudioTrack, audioMaxInputSize, false);
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "exception:" + e.toString());
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onError("exception:" + e.toString());
            }
        } finally {
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (videoExtractor != null) {
                videoExtractor.release();
            }
        }
        // Codecs and the muxer are released on both success and failure, and onSuccess fires only
        // after the file is finalized.
        releaseCodecs();
        if (result && listener != null) {
            listener.onSuccess();
        }
        return result;
    }

    /**
     * 将指定的数据写入muxer的指定编号的轨道，用于复制音轨
     *
     * @param extractor 通过extractor获取数据
     * @param audioTrackIndex 轨道编号
     * @param maxBufferSize 最大buffer
     * @param withVideo 为true时按帧率生成时间戳并请求关键帧
     */
    private void copySamples(MediaExtractor extractor, int audioTrackIndex, int maxBufferSize,
                             boolean withVideo) {
        // -1 means no audio track was added to the muxer, so there is nothing to copy.
        if (audioTrackIndex == -1) {
            return;
        }
        boolean inputDone = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // One buffer is reused for every sample, sized to the largest input the format declared or
        // to the fallback.
        ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);
        info.presentationTimeUs = 0;
        while (!inputDone) {
            int chunkSize = extractor.readSampleData(buffer, 0);
            if (chunkSize < 0) {
                inputDone = true;
                break;
            }

            info.offset = 0;
            info.size = chunkSize;
            info.flags = extractor.getSampleFlags();
            if (withVideo) {
                // On the video path timestamps are synthesized from the frame rate with integer
                // division, e.g. 30 fps adds 33,333 µs per sample.
                info.presentationTimeUs += (1000000 / frameRate);
                LogUtils.debug(TAG, "video pts:" + info.presentationTimeUs);
                requestKeyframe();
            } else {
                // Audio keeps the extractor's own timestamps.
                info.presentationTimeUs = extractor.getSampleTime();
            }
            muxer.writeSampleData(audioTrackIndex, buffer, info);
            if (listener != null) {
                // Audio progress continues from progressBase; e.g. a pts of 0 with startPtsUs at
                // -1 and a 10,000,000 µs duration gives 0.9 plus 0.0000001, about 0.9.
                float progress = progressBase + (float) (info.presentationTimeUs - startPtsUs) / durationUs;
                if (progress > 1f) {
                    progress = 1f;
                }
                listener.onProgress(progress);
            }
            // advance returns false after the last sample, which ends the copy.
            if (!extractor.advance()) {
                break;
            }
        }
    }

    /**
     * Each call opens a new extractor on sourcePath, so sourcePath must be set first; the caller
     * owns and releases it.
     */
    public MediaExtractor createExtractor() throws IOException {
        MediaExtractor mExtractor = new MediaExtractor();
        mExtractor.setDataSource(sourcePath);
        return mExtractor;
    }

    /**
     * Selects and returns the first track whose MIME type matches the requested kind, or -1 when
     * none does.
     */
    public int selectTrack(MediaExtractor extractor, boolean video) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            LogUtils.debug(TAG, "getAndSelectTrackIndex  index = " + i);
            if (video) {
                if (isVideoFormat(format)) {
                    extractor.selectTrack(i);
                    return i;
                }
            } else {
                if (isAudioFormat(format)) {
                    extractor.selectTrack(i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The base rate comes from the longer side; sizes under 240 use the 720-level rate, e.g.
     * 640x360 gives 1,856,000. A ratio of zero or below is replaced by 3.5.
     */
    public long estimateBitrate(int width, int height, float compressRatio) {
        long bitrate;
        int size = Math.max(width, height);
        if (size >= 1920) {
            bitrate = 7552 * 1000;
        } else if (size >= 1080) {
            bitrate = 4992 * 1000;
        } else if (size >= 720) {
            bitrate = 2496 * 1000;
        } else if (size >= 576) {
            bitrate = 1856 * 1000;
        } else if (size >= 480) {
            bitrate = 1216 * 1000;
        } else if (size >= 432) {
            bitrate = 1088 * 1000;
        } else if (size >= 360) {
            bitrate = 896 * 1000;
        } else if (size >= 240) {
            bitrate = 576 * 1000;
        } else {
            bitrate = 2496 * 1000;
        }
        return ((long) (bitrate * (compressRatio <= 0f ? 3.5f : compressRatio)));
    }

    public boolean isAudioFormat(MediaFormat format) {
        // Classifies by MIME prefix; a null format gives false.
        return format != null && format.getString(MediaFormat.KEY_MIME).startsWith("audio/");
    }

    public boolean isVideoFormat(MediaFormat format) {
        return format != null && format.getString(MediaFormat.KEY_MIME).startsWith("video/");
    }

    /**
     * 视频转码，包括剪裁、旋转角度、视频音频合并等功能
     *
     * @param params 视频处理参数：
     *               <p>
     *               srcPath 输入文件路径<br>
     *               dstPath 输出文件路径<br>
     *               outputWidth 输出文件宽度<br>
     *               outputHeight 输出文件高度<br>
     *               bitrate 码率<br>
     *               cropArea 裁切的区域<br>
     *               videoRotate 旋转角度<br>
     *               needDealWithRotation 是否处理视频源的rotaion<br>
     *               removeAudio  是否去掉音频<br>
     * @param listener 转码接口结果的回调
     * @return true执行成功
     */
    public boolean transcode(TranscodeParam params, TranscodeListener listener) {
        // Runs the whole transcode on the calling thread; the result is returned and also reported
        // through the listener.
        return transcodeInternal(params.srcPath,params.dstPath,params.outputWidth,params.outputHeight,
                params.bitrate,params.cropArea,params.videoRotate,params.needDealWithRotation,
                params.removeAudio,listener);
    }

}
