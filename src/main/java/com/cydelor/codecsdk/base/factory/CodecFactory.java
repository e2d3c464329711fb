/*
 * Maps an engine type to a factory class name and calls its static creation methods by reflection,
 * so the engine implementations are looked up by name at runtime. Types 1 and 3 use the mediacodec
 * factory and type 2 the ffmpeg factory. Any other type gives an empty name, and the matching
 * create method returns null. Decoders and encoders are registered with CodecManager; muxers and
 * the Auto wrappers are not.
 */
package com.cydelor.codecsdk.base.factory;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.codec.AudioDecoder;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.base.codec.VideoFrameReader;
import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.util.ReflectUtils;

public final class CodecFactory {

    /**
     * Unknown types yield an empty string, which callers check with isEmpty and skip.
     */
    private static String getCodecFactoryName(int type) {
        String name = "";
        switch (type) {
            case 1:
            case 3:
                name = "com.cydelor.codecsdk.mediacodec.CodecFactoryMC";
                break;
            case 2:
                name = "com.cydelor.codecsdk.ffmpeg.CodecFactoryFF";
                break;
        }
        return name;
    }

    public static AudioDecoder createAudioDecoder(Context context, int where) {

        AudioDecoder decoder = null;

        String codecFactoryName = getCodecFactoryName(where);
        if (!TextUtils.isEmpty(codecFactoryName)) {
            // The type is passed twice: once to choose the factory and once as the int argument.
            decoder = (AudioDecoder) ReflectUtils.invokeStaticMethod(codecFactoryName,
                    "createAudioDecoder", new Class[]{Context.class, int.class}, context, where);
        }

        if (decoder != null) {
            CodecManager.getInstance().registerCodecListener(decoder);
        }

        return decoder;
    }

    public static VideoDecoder createVideoDecoder(Context context, int where, int frameQueueSize) {
        VideoDecoder decoder = null;
        String codecFactoryName = getCodecFactoryName(where);
        if (!TextUtils.isEmpty(codecFactoryName)) {
            // Here the int argument is frameQueueSize; where only selects the factory.
            decoder = (VideoDecoder) ReflectUtils.invokeStaticMethod(codecFactoryName,
                    "createVideoDecoder", new Class[]{Context.class, int.class}, context, frameQueueSize);
        }

        if (decoder != null) {
            CodecManager.getInstance().registerCodecListener(decoder);
        }

        return decoder;
    }

    public static VideoDecoder createAutoVideoDecoder(Context context, int codecEngineType) {
        // No reflection here; the wrapper builds its inner decoder later, when load() is called.
        return new AutoVideoDecoder(context, codecEngineType);
    }

    public static VideoEncoder createVideoEncoder(Context context, int where) {
        VideoEncoder encoder = null;
        String codecFactoryName = getCodecFactoryName(where);
        if (!TextUtils.isEmpty(codecFactoryName)) {
            // The encoder factory method takes only a Context.
            encoder = (VideoEncoder) ReflectUtils.invokeStaticMethod(codecFactoryName, "createVideoEncoder", new Class[]{Context.class}, context);
        }

        if (encoder != null) {
            CodecManager.getInstance().registerCodecListener(encoder);
        }

        return encoder;
    }

    public static VideoEncoder createAutoVideoEncoder(Context context, int codecEngineType) {
        // The wrapper creates its inner encoder in its constructor.
        return new AutoVideoEncoder(context, codecEngineType);
    }

    public static VideoFrameReader createAutoFrameReader(Context context, int codecEngineType) {
        return new AutoVideoFrameReader(context, codecEngineType);
    }

    public static VideoMuxer createVideoMuxer(Context context, int where) {
        VideoMuxer muxer = null;

        // Below JELLY_BEAN_MR2 any requested type is replaced by 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            where = 2;      //Android4.3以下， 直接软编
        }

        String codecFactoryName = getCodecFactoryName(where);
        if (!TextUtils.isEmpty(codecFactoryName)) {
            muxer = (VideoMuxer) ReflectUtils.invokeStaticMethod(codecFactoryName, "createVideoMuxer", new Class[]{Context.class}, context);
        }

        return muxer;
    }

}
