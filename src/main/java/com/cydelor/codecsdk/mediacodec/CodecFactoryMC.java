/*
 * Hands out MediaCodec-backed implementations of the SDK's codec interfaces through static factory
 * methods, each building a new object around the given Context. Some methods return null instead
 * of throwing: the video encoder below API 17, the muxer below API 18, and the audio decoder for
 * any type other than 1 or 3, so callers must check the result.
 */
package com.cydelor.codecsdk.mediacodec;

import android.content.Context;
import android.os.Build;

import com.cydelor.codecsdk.base.codec.AudioDecoder;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.codec.VideoFrameReader;
import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.core.AudioTranscoder;
import com.cydelor.codecsdk.base.core.BaseEncoder;
import com.cydelor.codecsdk.base.transcode.BaseTranscodeTask;
import com.cydelor.codecsdk.mediacodec.audio.MediaPlayerAudioDecoder;
import com.cydelor.codecsdk.mediacodec.decoder.AudioMediaCodecDecoder;
import com.cydelor.codecsdk.mediacodec.decoder.BaseVideoDecoder;
import com.cydelor.codecsdk.mediacodec.decoder.MediaCodecReader;
import com.cydelor.codecsdk.mediacodec.encoder.VideoEncoder;
import com.cydelor.codecsdk.mediacodec.encoder.MediaCodecEncoder;
import com.cydelor.codecsdk.mediacodec.muxer.VideoAudioMuxer;
import com.cydelor.codecsdk.mediacodec.transcode.AudioTranscodeTask;

public final class CodecFactoryMC {

    /**
     * 创建MediaCodec Decoder
     *
     * @param decoderType 解码器类型 详见{@link BaseVideoDecoder}
     */
    public static VideoDecoder createVideoDecoder(Context context, int decoderType) {
        // Creation and the meaning of decoderType are left entirely to
        // BaseVideoDecoder.createDecoder; this method adds no checks of its own.
        return BaseVideoDecoder.createDecoder(context, decoderType);
    }

    /**
     * 视频编码器
     */
    public static com.cydelor.codecsdk.base.codec.VideoEncoder createVideoEncoder(Context context) {
        // On API 16 and below no encoder is built and null is returned.
        if (Build.VERSION.SDK_INT >= 17) {
            return new VideoEncoder(context);
        } else {
            return null;
        }
    }

    public static VideoMuxer createVideoMuxer(Context context) {
        // Below API 18 null is returned instead of a VideoAudioMuxer.
        if (Build.VERSION.SDK_INT >= 18) {
            return new VideoAudioMuxer(context);
        } else {
            return null;
        }
    }

    public static VideoFrameReader createVideoFrameReader(Context context, int decoderType) {
        return MediaCodecReader.createExtractor(context, decoderType);
    }

    public static AudioDecoder createAudioDecoder(Context context, int decoderType) {
        // Type 3 selects the MediaPlayer-backed decoder and type 1 the MediaCodec-backed one; any
        // other value, for example 2, falls through both checks and gets null.
        if (decoderType == 3) {
            return new MediaPlayerAudioDecoder(context);
        }
        if (decoderType == 1) {
            return new AudioMediaCodecDecoder(context);
        }
        return null;
    }

    public static AudioTranscoder createAudioTranscoder(Context activityContext) {
        return new com.cydelor.codecsdk.mediacodec.transcode.AudioTranscoder(activityContext);
    }

    public static BaseEncoder createAudioExtractor(Context context) {
        return new MediaCodecEncoder(context);
    }

    public static BaseTranscodeTask createVideoTranscoder(Context context) {
        // The transcode task handed out here is an AudioTranscodeTask instance.
        return new AudioTranscodeTask(context);
    }
}
