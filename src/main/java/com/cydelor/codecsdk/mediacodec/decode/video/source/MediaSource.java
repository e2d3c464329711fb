package com.cydelor.codecsdk.mediacodec.decode.video.source;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.util.UriUtils;
import com.cydelor.codecsdk.mediacodec.decode.impl.source.SampleSource;
import com.cydelor.codecsdk.mediacodec.util.CodecUtil;
import com.cydelor.common.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * A MediaExtractor on the first track whose mime starts with the given prefix. With looping on,
 * the end of the track starts it again from the beginning.
 */
public class MediaSource implements SampleSource {

    private final Context context;
    private MediaExtractor extractor;
    private MediaFormat format;
    private final VideoInfo videoInfo = new VideoInfo();
    /**
     * Volatile, so a thread polling isReady sees an open finished on another thread.
     */
    private volatile boolean ready;
    private boolean looping;

    public MediaSource(Context context) {
        this.context = context;
    }

    public void setDataSource(Uri uri, String mimePrefix) {
        // Any previous extractor is dropped first, so a failed open leaves ready false.
        release();
        extractor = new MediaExtractor();
        try {
            String path = UriUtils.getPath(context, uri);
            // A file path is used when one exists. Otherwise the Uri goes through the Context
            // overload.
            if (!TextUtils.isEmpty(path)) {
                extractor.setDataSource(path);
            } else {
                extractor.setDataSource(context, uri, null);
            }
            int track = CodecUtil.selectTrack(extractor, mimePrefix);
            // With no matching track, ready stays false, and callers must not read samples.
            if (track < 0) {
                LogUtils.error("MediaSourceMC", "no track " + mimePrefix + " in " + uri);
                return;
            }
            extractor.selectTrack(track);
            format = extractor.getTrackFormat(track);
            videoInfo.width = format.getInteger(MediaFormat.KEY_WIDTH, 0);
            videoInfo.height = format.getInteger(MediaFormat.KEY_HEIGHT, 0);
            videoInfo.rotation = format.getInteger(MediaFormat.KEY_ROTATION, 0);
            // The format gives duration in microseconds and it is stored in milliseconds. For
            // example, 5,000,000 us becomes 5000.
            videoInfo.duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
            videoInfo.frameRate = CodecUtil.getFrameRate(format);
            ready = true;
        } catch (Exception e) {
            LogUtils.error("MediaSourceMC", "open " + uri + " failed: " + e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public int readSampleData(ByteBuffer buffer, int offset) {
        int size = extractor.readSampleData(buffer, offset);
        // When looping is on and the track has ended, it rewinds to the start and reads once more,
        // so the caller never sees the end.
        if (size < 0 && looping) {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            size = extractor.readSampleData(buffer, offset);
        }
        return size;
    }

    @Override
    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    @Override
    public boolean advance() {
        return extractor.advance();
    }

    @Override
    public void seekTo(long timeMs) {
        // Converts milliseconds to the extractor's microseconds and lands on the sync sample at or
        // before that time.
        extractor.seekTo(timeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public void release() {
        // ready is cleared before the extractor is released, so isReady turns false first.
        ready = false;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
