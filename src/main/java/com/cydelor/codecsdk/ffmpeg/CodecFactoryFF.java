package com.cydelor.codecsdk.ffmpeg;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.cache.FFmpegAudioDecoder;
import com.cydelor.codecsdk.ffmpeg.cache.FfmpegVideoDecoder;
import com.cydelor.codecsdk.ffmpeg.encode.VideoEncoder;
import com.cydelor.codecsdk.ffmpeg.mux.VideoMuxer;

/**
 * Factory for the FFmpeg-backed codec objects; CodecFactory calls it by name for type 2.
 * The int argument (decoder output type) does not change which class is made.
 */
public final class CodecFactoryFF {

    /**
     * Each call makes a new, separate decoder. Nothing is shared or cached between calls.
     */
    public static FfmpegVideoDecoder createVideoDecoder(Context context, int decoderType) {
        return new FfmpegVideoDecoder(context);
    }

    public static VideoEncoder createVideoEncoder(Context context) {
        return new VideoEncoder(context);
    }

    public static VideoMuxer createVideoMuxer(Context context) {
        return new VideoMuxer(context);
    }

    /**
     * decoderType is ignored, as for the video decoder. Every call returns a fresh
     * FFmpegAudioDecoder.
     */
    public static FFmpegAudioDecoder createAudioDecoder(Context context, int decoderType) {
        return new FFmpegAudioDecoder(context);
    }
}
