/*
 * Abstract base for extracting still frames from a video. saveVideoInfo fills videoInfo from a
 * URI, computeFrameTimes turns its duration and frame rate into millisecond timestamps, and a
 * subclass's extractFrame returns the frame at a given time. postError moves error reports onto
 * the main looper before the ErrorListener sees them, and start, finish, subscribe and release
 * drive the inherited event object the same way Encoder does.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.FrameData;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.consumer.FrameConsumer;
import com.cydelor.codecsdk.base.event.AbstractSource;
import com.cydelor.codecsdk.base.event.EventObserver;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.util.VideoInfoUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameExtractor extends AbstractSource implements FrameConsumer {

    protected Context context;
    /**
     * Bound to the main looper in the constructor, so postError delivers there whichever thread
     * calls it.
     */
    protected Handler handler;

    protected VideoInfo videoInfo = new VideoInfo();
    protected ErrorListener errorListener;
    protected FrameListener frameListener;
    protected final List<Long> timestamps = new ArrayList<>();
    protected final List<Long> frames = new ArrayList<>();
    protected volatile boolean finished;
    protected volatile boolean running = false;
    protected boolean hardware = false;
    /**
     * The default of 3 is always replaced by the constructor's count.
     */
    protected int frameCount = 3;

    protected VideoPtsInfo ptsInfo = new VideoPtsInfo();

    protected int sampleRate = 1;
    protected volatile boolean cancelled;

    public FrameExtractor(Context context, int count) {
        this.context = context;
        this.frameCount = count;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public abstract void start5();

    @Override
    public void subscribe(EventObserver observer) {
        if (event != null && observer != null) {
            event.addObserver(observer);
        }
    }

    @Override
    public void start() {
        if (event != null) {
            event.notifyStart();
        }
    }

    @Override
    public void finish() {
        if (event != null) {
            event.notifyFinish();
        }
    }

    @Override
    public void release() {

        if (event != null) {
            event.deleteObservers();
        }
        event = null;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void cancel() {
        // Only finished is set; the cancelled flag is left unchanged.
        finished = true;
    }

    protected void dispatchError(int code, String error) {
        if (errorListener != null) {
            errorListener.onError(this, code, error);
        }
    }

    public boolean isHardware() {
        return hardware;
    }

    public abstract void setDataSource(Uri uri);

    protected void postError(int errorCode, String error) {
        // dispatchError runs later on the main thread and reads errorListener at that time, not
        // when the error was posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchError(errorCode, error);
            }
        });
    }

    protected long[] computeFrameTimes() {
        // With a frame rate of 30 and a duration of 1000 ms, frameDuration is about 33.33 and
        // frames is 30, giving 31 entries 0, 33, 66, … 966 and a final 1000; the last entry is
        // always the exact duration. A frame rate of 0 makes frameDuration infinite, so the array
        // holds only the duration.
        float frameDuration = 1000.0f / videoInfo.frameRate;
        int frames = (int) (videoInfo.duration / frameDuration);
        long[] frameTimes = new long[frames + 1];
        for (int i = 0; i < frames; i++) {
            frameTimes[i] = (long) (i * frameDuration);
        }
        frameTimes[frames] = videoInfo.duration;
        return frameTimes;
    }

    public abstract FrameData extractFrame(long timestamp);

    public void setSampleRate(int sampleRate) {

    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setHardware(boolean hardware) {
        this.hardware = hardware;
    }

    protected void saveVideoInfo(Uri uri) {
        VideoInfoUtils.readVideoInfoFromUri(context, uri, videoInfo);
    }

    public interface FrameListener extends com.cydelor.codecsdk.base.listener.FrameListener<FrameExtractor> {

    }

    public interface ErrorListener {
        void onError(FrameExtractor extractor, int code, String msg);
    }
}
