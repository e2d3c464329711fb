/*
 * Maps integer error codes to fixed text messages, filled once by a static initializer when the
 * class loads and only read afterwards through getMessage. The comments group the codes into input
 * checks, decoding, fallback notices, encoding and muxing, audio handling, and compression or
 * trimming results. Negative codes are separate keys, so 1001 and -1001 carry different messages.
 */
package com.cydelor.codecsdk.base.error;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    /**
     * Keyed by boxed Integer; an int code passed to get is autoboxed to match.
     */
    private static final Map<Integer, String> messages =
            new HashMap<Integer, String>();

    static {
        messages.put(11, "输入参数不合法");
        messages.put(12, "轨道信息无效");

        // decode errors
        messages.put(101, "FFmpeg解码初始化失败");
        messages.put(102, "MediaCodec解码extract失败");
        messages.put(103, "MediaCodec解码初始化找不到视频轨道");
        messages.put(104, "MediaCodec解码config失败");
        messages.put(105, "MediaCodec解码失败,一般是dequeueInputbuffer或者是dequeueOutputBuffer");
        messages.put(111, "mediaPlayer初始化失败");
        messages.put(112, "mediaPlayer播放失败");

        messages.put(201, "硬解码失败转软解");

        // encode errors
        messages.put(1000, "硬编码失败转软编");
        messages.put(-1050, "音频提取失败转软提取");
        messages.put(3002, "转码失败转为FFmpeg");

        messages.put(1001, "编码初始化失败");
        messages.put(1002, "编码混合失败");

        messages.put(1003, "MediaCodec编码初始化失败");
        messages.put(1005, "MediaCodec编码过程失败");
        messages.put(1004, "MediaCodec编码合并失败");
        messages.put(1010, "MediaCodec编码合并失败,没有视频轨道");
        messages.put(1011, "MediaMuxer初始化失败");

        messages.put(-1014, "MediaCodec音频解码config失败");
        messages.put(-1015, "MediaCodec音频解码过程失败");
        messages.put(-1020, "MediaCodec音频编码失败");
        messages.put(-1030, "元数据解析失败，没有音轨信息");
        messages.put(-1040, "MediaMuxer音频mux失败");

        messages.put(-100, "音频文件后缀与音频格式不一致");

        messages.put(2001, "视频压缩失败");
        messages.put(2003, "视频不需要压缩");
        messages.put(3001, "视频时长裁切失败");

        // MCB errors
        messages.put(113, "MCB解码失败");

        messages.put(-1001, "音频解码初始化失败");
    }

    public static String getMessage(int code) {
        String message = messages.get(code);
        // Unknown codes return an empty string rather than null, so callers can use the result
        // without a null check.
        return message == null ? "" : message;
    }
}
