package com.cydelor.hostshadows;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.codecsdk.mediacodec.muxer.VideoAudioMuxer;
import com.cydelor.nativecodec.NativeActionCallback;
import com.cydelor.nativecodec.NativeVideoMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for the FFmpeg muxer behind NativeVideoMuxer (libCodecEngine, not available on
 * the JVM). mux(handle, target, video, audios, cacheDir, callback) hands the work to the
 * project's MediaExtractor/MediaMuxer muxer (VideoAudioMuxer), synchronously, and reports its
 * progress and outcome to the callback. The audio mode (1 = loop the audio) is not applied:
 * looping rewinds the extractor with seekTo, which Robolectric's MediaExtractor does not do, so
 * the loop would never end here; the audio is cut to the video's length instead.
 */
@Implements(NativeVideoMuxer.class)
public class ShadowNativeVideoMuxer {

    private static final Map<Long, Context> contexts = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long create(Context context) {
        long handle = nextHandle++;
        contexts.put(handle, context);
        return handle;
    }

    @Implementation
    protected static synchronized void destroy(long ptr) {
        contexts.remove(ptr);
    }

    @Implementation
    protected static void mux(long ptr, String target, String video, String[] audios, String cacheDir,
                              final NativeActionCallback callback) {
        final boolean[] failed = {contexts.get(ptr) == null};
        if (!failed[0]) {
            VideoAudioMuxer muxer = new VideoAudioMuxer(contexts.get(ptr));
            muxer.setCallback(new VideoMuxer.MuxerCallback() {
                @Override
                public void onStart(VideoMuxer m) {
                }

                @Override
                public void onProgress(VideoMuxer m, float progress) {
                    callback.onProgress(progress);
                }

                @Override
                public void onError(VideoMuxer m, int errorCode, String errorMsg) {
                    failed[0] = true;
                }

                @Override
                public void onCancel(VideoMuxer m) {
                }

                @Override
                public void onFinish(VideoMuxer m) {
                }
            });
            MediaParam param = new MediaParam();
            param.key = video;
            param.value = target;
            param.values = Arrays.asList(audios);
            param.defaultValue = cacheDir;
            muxer.start(param);
        }
        if (failed[0]) {
            callback.onFail();
        } else {
            callback.onSuccess();
        }
    }
}
