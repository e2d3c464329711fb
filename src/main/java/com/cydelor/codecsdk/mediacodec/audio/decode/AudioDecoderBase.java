package com.cydelor.codecsdk.mediacodec.audio.decode;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.mediacodec.legacy.LegacyCodecBase;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecExtractException;

/**
 * 音频解码类, 会返回原始数据
 */
@Deprecated
public abstract class AudioDecoderBase extends LegacyCodecBase {

    /**
     * 解码输出
     */
    public class AudioFrame {
        public long presentationTime;
        public long sampleTime;

        public long size;

        public boolean valid;

        public byte[] data;
    }

    protected AudioInfo audioInfo = new AudioInfo();

    /**
     * bitDepth is never set in these classes, so getBitDepth returns 0 unless a subclass assigns
     * it.
     */
    protected int bitDepth;
    protected int sampleRate;
    protected int channelCount;

    AudioDecoderBase() {
    }

    /**
     * Create an audio decoder
     *
     * @return instance
     */
    public static AudioDecoderBase create(Context context) {
        // The only concrete implementation produced here; callers then call setDataSource,
        // configure, then decodeFrame until isEndOfStream.
        return new AudioDecodeCore(context);
    }

    /**
     * 解码获取一帧裸数据
     *
     * @return audioFrame
     */
    public abstract AudioFrame decodeFrame() throws MediaCodecExtractException;

    /**
     * 取消解码，释放资源
     */
    public abstract void cancel();

    /**
     * 获取音频信息
     *
     * @return 音频信息
     */
    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    /**
     * 获取音频通道数
     *
     * @return 音频通道数
     */
    public int getChannelCount() {
        return channelCount;
    }

    /**
     * 获取音频位深
     *
     * @return 音频位深
     */
    public int getBitDepth() {
        return bitDepth;
    }

    /**
     * 获取音频采样率
     *
     * @return 音频采样率
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 初始化解码器
     *
     * @throws MediaCodecConfigException 异常
     */
    public abstract void configure() throws MediaCodecConfigException;

    /**
     * True once the frame carrying the codec's end-of-stream flag has been returned.
     */
    public abstract boolean isEndOfStream();

    public abstract void setDataSource(Uri uri);
}
