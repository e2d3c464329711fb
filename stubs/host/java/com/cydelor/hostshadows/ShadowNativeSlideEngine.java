package com.cydelor.hostshadows;

import com.cydelor.nativeslide.NativeSlideCallback;
import com.cydelor.nativeslide.NativeSlideEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native slide renderer (host side, Robolectric shadow of NativeSlideEngine; kept
 * outside the instrumented package so its clock is the wall clock).
 * It keeps each engine's frame rate, lifetime, sizes, views and a play clock on the wall clock,
 * fires the callback the Java side waits for (onReady on the first nInitGL, onState after each
 * nOperate) and hands out texture ids. It reads no slide files and draws nothing: frames are blank.
 */
@Implements(NativeSlideEngine.class)
public class ShadowNativeSlideEngine {

    static final class Engine {
        NativeSlideCallback callback;
        float fps = 25;
        float lifetimeMs;
        final Map<String, int[]> sizes = new HashMap<>();
        final Map<Long, Integer> views = new HashMap<>();
        final Map<Long, Boolean> visible = new HashMap<>();
        boolean glReady;
        boolean readySent;
        boolean playing;
        float positionMs;
        long startedAtNs;
        int textureId;
        Bitmap watermark;
        boolean showWatermark;

        synchronized float timeMs() {
            if (!playing) {
                return positionMs;
            }
            return positionMs + (System.nanoTime() - startedAtNs) / 1_000_000f;
        }

        synchronized void run(boolean play) {
            positionMs = timeMs();
            playing = play;
            startedAtNs = System.nanoTime();
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        engines.clear();
    }

    private static Engine engine(long handle) {
        Engine e = engines.get(handle);
        return e != null ? e : new Engine();
    }

    @Implementation
    protected static long nCreateSlideEngine(Context context) {
        long handle = nextHandle.getAndIncrement();
        engines.put(handle, new Engine());
        return handle;
    }

    @Implementation
    protected static void nDeleteSlideEngine(long engine) {
        engines.remove(engine);
    }

    @Implementation
    protected static void nSetCallback(long engine, NativeSlideCallback callback) {
        engine(engine).callback = callback;
    }

    @Implementation
    protected static long nCreateView(long engine, int viewType) {
        Engine e = engines.get(engine);
        if (e == null || viewType < 0) {
            return 0;
        }
        long view = nextHandle.getAndIncrement();
        e.views.put(view, viewType);
        return view;
    }

    @Implementation
    protected static void nSetVisible(long engine, long view, boolean visible) {
        engine(engine).visible.put(view, visible);
    }

    @Implementation
    protected static void nSetFrameRate(long engine, float fps) {
        if (fps > 0) {
            engine(engine).fps = fps;
        }
    }

    @Implementation
    protected static void nSetLifeTime(long engine, float lifeTimeMs) {
        engine(engine).lifetimeMs = lifeTimeMs;
    }

    @Implementation
    protected static void nSetSizeParams(long engine, String key, int width, int height) {
        engine(engine).sizes.put(key, new int[]{width, height});
    }

    /** The record size while one is set, else the preview size, else the template size. */
    @Implementation
    protected static int[] nGetRenderSize(long engine) {
        Engine e = engine(engine);
        for (String key : new String[]{"size_record", "size_preview", "size_template"}) {
            int[] size = e.sizes.get(key);
            if (size != null) {
                return size.clone();
            }
        }
        return new int[]{0, 0};
    }

    @Implementation
    protected static void nSetWatermark(long engine, Bitmap bitmap, RectF rect) {
        engine(engine).watermark = bitmap;
    }

    @Implementation
    protected static void nShowWatermark(long engine, boolean show) {
        engine(engine).showWatermark = show;
    }

    /** All layers are loaded once GL is set up, so the first nInitGL reports ready. */
    @Implementation
    protected static void nInitGL(long engine) {
        Engine e = engines.get(engine);
        if (e == null) {
            return;
        }
        e.glReady = true;
        if (!e.readySent) {
            e.readySent = true;
            if (e.callback != null) {
                e.callback.onReady();
            }
        }
    }

    @Implementation
    protected static void nUninitGL(long engine) {
        engine(engine).glReady = false;
    }

    /** 0 play, 1 resume, 2 pause, 3 stop (back to the start); then onState(op). */
    @Implementation
    protected static void nOperate(long engine, int op, float value) {
        Engine e = engines.get(engine);
        if (e == null) {
            return;
        }
        if (op == 0 || op == 1) {
            e.run(true);
        } else if (op == 2) {
            e.run(false);
        } else if (op == 3) {
            synchronized (e) {
                e.playing = false;
                e.positionMs = 0;
            }
        } else {
            return;
        }
        if (e.callback != null) {
            e.callback.onState(op);
        }
    }

    @Implementation
    protected static void nOperateSeekTo(long engine, float timeMs) {
        Engine e = engine(engine);
        synchronized (e) {
            e.positionMs = Math.max(0, timeMs);
            e.startedAtNs = System.nanoTime();
        }
    }

    @Implementation
    protected static long nGetCurrentTimeIdx(long engine) {
        return (long) engine(engine).timeMs();
    }

    @Implementation
    protected static long nGetCurrentFrameIdx(long engine) {
        Engine e = engine(engine);
        return (long) (e.timeMs() * e.fps / 1000f);
    }

    @Implementation
    protected static float nGetCurrentProgress(long engine) {
        Engine e = engine(engine);
        return e.lifetimeMs > 0 ? e.timeMs() / e.lifetimeMs : 0f;
    }

    @Implementation
    protected static int nglRender(long engine) {
        Engine e = engine(engine);
        return e.glReady ? ++e.textureId : 0;
    }

    /** Export steps its own clock: frame i is drawn at i * 1000 / fps. */
    @Implementation
    protected static int nglRenderForRecord(long engine, int frameIndex) {
        Engine e = engine(engine);
        synchronized (e) {
            e.positionMs = frameIndex * 1000f / e.fps;
        }
        return e.glReady ? ++e.textureId : 0;
    }
}
