/*
 * Wraps one native slide engine and the native views created inside it, so that Java callers can
 * load templates, swap images, text and video frames, drive playback and render frames through GL.
 * The constructor creates the native engine and registers a callback, and that callback later sets
 * the inherited ready flag and state and forwards them to the LifecycleListener. Each registered
 * EngineId is mapped to a native view handle in viewHandles, and most setters find that view by
 * layer id and then choose a native call by engine type. Playback commands do nothing until
 * onReady has fired. GL work is bracketed by initGL and releaseGL, and render and drawToScreen run
 * in between.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.nativeslide.NativeSlideCallback;
import com.cydelor.nativeslide.NativeSlideEngine;
import com.cydelor.opengllib.texture.TextureParams;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.file.ScreenUtil;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPTextParam;

import java.util.Comparator;
import java.util.TreeMap;

final class ComposeEngine extends BaseAudioEngine {
    /**
     * Zero means there is no native engine, either before createEngine or after destroy; volatile
     * makes the reset in destroy visible to other threads that read it.
     */
    private volatile long engineHandle = 0;
    /**
     * The native engine reports readiness and state changes here; onState maps status 0, 1, 2 and
     * 3 to state 2, 3, 4 and 5, and other status values are ignored.
     */
    private NativeSlideCallback callback = new NativeSlideCallback() {
        @Override
        public void onReady() {
            LogUtils.i("ComposeEngine", "lifecycle-onInitFinish: " + hashCode());
            // Setting ready is what lets play, pause, resume and stop get past isReady.
            ready = true;
            state = 1;
            if (null != listener) {
                listener.onEngineReady(ComposeEngine.this);
            }
        }

        @Override
        public void onState(int status) {
            // These status codes are the same numbers that play (0), resume (1), pause (2) and
            // stop (3) pass to nOperate, so each command's confirmation reaches the matching
            // listener method.
            if (status == 0) {
                LogUtils.i("ComposeEngine", "onState lifecycle-onPlay: " + ComposeEngine.this.hashCode());
                state = 2;
                if (null != listener) {
                    listener.onPlay(ComposeEngine.this);
                }
            } else if (status == 1) {
                LogUtils.i("ComposeEngine", "onState lifecycle-onResume: " + ComposeEngine.this.hashCode());
                state = 3;
                if (null != listener) {
                    listener.onResume(ComposeEngine.this);
                }
            } else if (status == 2) {
                LogUtils.i("ComposeEngine", "onState lifecycle-onPause: " + ComposeEngine.this.hashCode());
                state = 4;
                if (null != listener) {
                    listener.onPause(ComposeEngine.this);
                }
            } else if (status == 3) {
                LogUtils.i("ComposeEngine", "onState lifecycle-onStop: " + ComposeEngine.this.hashCode());
                state = 5;
                if (null != listener) {
                    listener.onStop(ComposeEngine.this);
                }
            }
        }
    };
    /**
     * Pairs initGL with releaseGL, so the native GL init and uninit each run only once per cycle,
     * however often they are called.
     */
    private boolean glInitialized;
    /**
     * One TextureParams object is reused for every frame: setPreviewSize or the first render sets
     * its size, and each render call updates its texture id.
     */
    private TextureParams renderTarget;
    private LifecycleListener listener;
    /**
     * Holds only positive native view handles. findView scans the keys in compareTo order and
     * returns the first one whose layer id matches, so if two EngineIds share a layer id, the one
     * that sorts first gets every layer-based call.
     */
    TreeMap<EngineId, Long> viewHandles = new TreeMap<>(new Comparator<EngineId>() {
        @Override
        public int compare(EngineId o1, EngineId o2) {
            return o1.compareTo(o2);
        }
    });

    /**
     * State 0 marks "not ready yet". The native engine is created right away, so engineHandle is
     * nonzero from construction until destroy.
     */
    ComposeEngine(Context context) {
        super(context);
        this.state = 0;
        this.mode = 1;
        createEngine();
    }

    /**
     * Converts a RectF to {left, top, width, height}, for example (0.25, 0, 0.75, 1) becomes
     * {0.25, 0, 0.5, 1}; a null rect or one with zero width or height gives null.
     */
    private float[] rectToArray(RectF rect) {
        if (null == rect || rect.width() == 0 || rect.height() == 0) {
            return null;
        }

        return new float[]{
                rect.left,
                rect.top,
                rect.width(),
                rect.height()
        };
    }

    /**
     * The callback is registered straight after creation, so the native side has a target for
     * onReady and onState.
     */
    private void createEngine() {
        engineHandle = NativeSlideEngine.nCreateSlideEngine(context);
        NativeSlideEngine.nSetAssetsPath(engineHandle, "slide_5c8fe41d28e4b725/");
        NativeSlideEngine.nSetCallback(engineHandle, callback);
    }

    /**
     * Linear search by layer id; returns null when no registered view has that layer.
     */
    private EngineId findView(int layerId) {
        for (EngineId engine : viewHandles.keySet()) {
            if (engine.getLayerId() == layerId) {
                return engine;
            }
        }

        return null;
    }

    /**
     * Resetting the handle to zero makes isReady false from then on, and a second destroy does not
     * delete the engine again.
     */
    @Override
    public void destroy() {
        LogUtils.i("ComposeEngine", "lifecycle-operation-destroy: " + ComposeEngine.this.hashCode());
        if (engineHandle != 0) {
            NativeSlideEngine.nDeleteSlideEngine(engineHandle);
        }
        engineHandle = 0;
    }

    /**
     * Playback commands need both a live native engine and the onReady callback.
     */
    private boolean isReady() {
        return 0 != engineHandle && ready;
    }

    /**
     * An empty path or a null id clears dataSource and loads nothing. An unregistered id is sent
     * with view handle 0. Engine type 2 loads a combo and type 6 loads dynamic text; for any other
     * type only dataSource is recorded.
     */
    void loadResource(EngineId engineId, String jsonPath, boolean autoProgressEnabled) {
        if (TextUtils.isEmpty(jsonPath) || engineId == null) {
            this.dataSource = "";
            return;
        }
        this.dataSource = jsonPath;

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        final int engineType = engineId.getEngineType();
        if (engineType == 2) {
            NativeSlideEngine.nLoadSlideCombo(engineHandle, viewHandle, jsonPath, autoProgressEnabled);
        } else if (engineType == 6) {
            NativeSlideEngine.nLoadDyTextRes(engineHandle, viewHandle, jsonPath, autoProgressEnabled);
        }
    }

    /**
     * Returns true only when the native engine gives back a positive view handle, which is then
     * stored. Registering the same id again overwrites the stored handle, and a null id returns
     * false without any native call.
     */
    boolean registerView(EngineId engineId) {
        long viewHandle = 0;
        if (null != engineId) {
            // map the engine type to the native view type
            final int engineType = engineId.engineType;
            final int engineViewType;
            // Engine types 2, 6, 3, 4 and 7 become view types 101, 102, 104, 105 and 103; any
            // other type is sent as -1.
            if (engineType == 2) {
                engineViewType = 101;
            } else if (engineType == 6) {
                engineViewType = 102;
            } else if (engineType == 3) {
                engineViewType = 104;
            } else if (engineType == 4) {
                engineViewType = 105;
            } else if (engineType == 7) {
                engineViewType = 103;
            } else {
                engineViewType = -1;
            }
            viewHandle = NativeSlideEngine.nCreateView(engineHandle, engineViewType);
            LogUtils.i("ComposeEngine", "register native Engine: " + viewHandle + " type:" + engineViewType);
        }
        if (viewHandle > 0) {
            viewHandles.put(engineId, viewHandle);
        }

        return (viewHandle > 0);
    }

    /**
     * Takes ownership of the bitmap: once it has been handed to the native view it is recycled, so
     * callers must not reuse it. If the layer has no registered view, the method returns early and
     * leaves the bitmap untouched.
     */
    public void setExtraImage(int layerId, Bitmap bitmap) {
        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        if (viewHandle == 0) {
            return;
        }

        // A missing or already recycled bitmap is passed as null rather than skipped.
        if (bitmap == null || bitmap.isRecycled()) {
            NativeSlideEngine.nExtraImageData(engineHandle, viewHandle, (Bitmap) null);
        } else {
            NativeSlideEngine.nExtraImageData(engineHandle, viewHandle, bitmap);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * cropArea is a normalized rectangle over the bitmap, where (0,0,1,1) is the whole image and
     * null is treated the same way. A crop that lies inside the image is cut out directly. A crop
     * that reaches outside the image builds a larger canvas filled with backgroundColor, and the
     * image is drawn inside it. The source bitmap is recycled at the end in every path that gets
     * past the layer lookup.
     */
    public void exchangeCroppedImage(int layerId, String slotName, Bitmap bitmap, RectF cropArea, int backgroundColor) {
        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        final RectF fullROI = new RectF(0f, 0f, 1f, 1f);
        Bitmap croppedBitmap = null;

        if (bitmap != null) {
            if (cropArea == null) {
                cropArea = fullROI;
            }
            // For example, a 1000x800 bitmap with crop (0.1, 0.2, 0.6, 0.7) gives x 100, y 160,
            // width 500, height 400.
            if (fullROI.contains(cropArea)) {
                int width = (int) (bitmap.getWidth() * cropArea.width());
                int height = (int) (bitmap.getHeight() * cropArea.height());
                float x = cropArea.left * bitmap.getWidth();
                float y = cropArea.top * bitmap.getHeight();
                croppedBitmap = Bitmap.createBitmap(bitmap, (int) x, (int) y, width, height);
            } else {
                // Example of the outer case: crop (-0.25, 0, 1.25, 1) on 1000x800 gives sx 0.667,
                // sy 1, scaleFactor 1 and bounds 1.5 x 1. That makes a canvas 1500 x 800, and dest
                // is (250, 0, 1250, 800), so the image keeps its original size and is centered
                // between two 250-pixel background bands.
                float cx = -cropArea.left;
                float cy = -cropArea.top;
                float sx = 1.0f / cropArea.width();
                float sy = 1.0f / cropArea.height();
                float scaleFactor = Math.max(sx, sy);
                RectF bounds = new RectF(0f, 0f, scaleFactor * cropArea.width(), scaleFactor * cropArea.height());
                RectF destinationBounds = new RectF(sx * cx, sy * cy, sx * cx + sx * fullROI.width(), sy * cy + sy * fullROI.height());

                float width = bounds.width() * bitmap.getWidth();
                float height = bounds.height() * bitmap.getHeight();

                if (width > 0 || height > 0) {
                    float x = destinationBounds.left * width;
                    float y = destinationBounds.top * height;
                    float dw = destinationBounds.width() * width;
                    float dh = destinationBounds.height() * height;
                    RectF dest = new RectF(x, y, x + dw, y + dh);

                    croppedBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(croppedBitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // The background color fills the margins that the image in dest does not
                    // cover.
                    canvas.drawColor(backgroundColor);
                    canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
                    canvas.clipRect(dest, Region.Op.DIFFERENCE);
                    canvas.restore();
                    canvas.drawBitmap(bitmap, null, dest, paint);
                }
            }
        }

        // Type 2 swaps the image into the named slot, and the cropped copy is recycled here; type
        // 7 goes through setExtraImage, which recycles it. The isRecycled checks matter because
        // Bitmap.createBitmap can return the source bitmap itself when the crop covers the whole
        // image.
        if (engineId.getEngineType() == 2) {
            NativeSlideEngine.nExchangeImageData(engineHandle, viewHandle, slotName, croppedBitmap);

            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
        } else if (engineId.getEngineType() == 7) {
            setExtraImage(layerId, croppedBitmap);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Without a usable crop, the path is handed straight to applyImagePath. With a crop, the file
     * is decoded in Java at a size taken from the screen width and then cropped; if decoding fails
     * or gives a zero-sized bitmap, nothing happens.
     */
    public void setImageFromPath(int layerId, String slotName, String path, RectF cropArea, int backgroundColor) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        if (cropArea == null || cropArea.width() <= 0 || cropArea.height() <= 0) {
            applyImagePath(layerId, slotName, path);
        } else {
            int mDesiredSize = ScreenUtil.getResolutionByWidth(context);
            Bitmap bitmap = BitmapUtils.decodeFileRotated(path,
                    mDesiredSize, mDesiredSize);

            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                exchangeCroppedImage(layerId, slotName, bitmap, cropArea, backgroundColor);
            }
        }
    }

    /**
     * Raw pixels go to the native side as they are, with the crop converted by rectToArray. Type 2
     * fills a named slot and type 7 sets the layer's extra image, and an unregistered id is sent
     * with handle 0.
     */
    public void setImagePixels(int layerId, String slotName, byte[] buffer, int width, int height, int rotation, int pixelFormat, RectF cropArea, int backgroundColor) {
        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        final float[] croppedArea = rectToArray(cropArea);
        if (engineId.getEngineType() == 2) {
            NativeSlideEngine.nExchangeImagePixelData(engineHandle, viewHandle, slotName, buffer, width, height, rotation, pixelFormat, croppedArea);
        } else if (engineId.getEngineType() == 7) {
            NativeSlideEngine.nExtraImagePixelData(engineHandle, viewHandle, buffer, width, height, rotation, pixelFormat, croppedArea);
        }
    }

    /**
     * Same routing as setImagePixels, but it passes an existing GL texture id and its orientation
     * data instead of a pixel buffer.
     */
    public void setImageTexture(int layerId, String slotName, int texId, int width, int height, int rotation, int handedness, RectF cropArea, int backgroundColor) {
        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        final float[] croppedArea = rectToArray(cropArea);
        if (engineId.getEngineType() == 2) {
            NativeSlideEngine.nglExchangeImageTexture(engineHandle, viewHandle, slotName, texId, width, height, rotation, handedness, croppedArea);
        } else if (engineId.getEngineType() == 7) {
            NativeSlideEngine.nExtraImageTexture(engineHandle, viewHandle, texId, width, height, rotation, handedness, croppedArea);
        }
    }

    /**
     * Type 2 lets the native engine load the file from the path. Type 7 decodes the file in Java
     * at a screen-width-based size and passes the result to setExtraImage, which recycles it. The
     * method returns without doing anything if the layer has no nonzero view handle.
     */
    void applyImagePath(int layerId, String slotName, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        if (viewHandle == 0) {
            return;
        }

        if (engineId.getEngineType() == 2) {
            NativeSlideEngine.nExchangeImage(engineHandle, viewHandle, slotName, path);
        } else if (engineId.getEngineType() == 7) {
            int mDesiredSize = ScreenUtil.getResolutionByWidth(context);
            Bitmap bitmap = BitmapUtils.decodeFileRotated(path,
                    mDesiredSize, mDesiredSize);

            setExtraImage(layerId, bitmap);
        }
    }

    /**
     * Resource type 0 is rejected, type 1 is an image and type 4 is text; any other type is
     * ignored. The casts rely on each type number belonging to the matching subclass. For images,
     * a path takes priority over a bitmap, and a null or recycled bitmap sends null to the slot.
     */
    void applyResParam(SPResParam resParam) {
        if (resParam == null || resParam.getResType() == 0) {
            LogUtils.d("ComposeEngine", "resource invalid");
            return;
        }

        if (resParam.getResType() == 1) {
            SPImageParam imageParam = (SPImageParam) resParam;
            if (!TextUtils.isEmpty(imageParam.path)) {
                setImageFromPath(imageParam.layerId, imageParam.resId, imageParam.path, imageParam.cropArea, imageParam.bgColor);
            } else {
                if (imageParam.imageBitmap == null || imageParam.imageBitmap.isRecycled()) {
                    exchangeCroppedImage(imageParam.layerId, imageParam.resId, null, null, 0);
                } else {
                    exchangeCroppedImage(imageParam.layerId, imageParam.resId, imageParam.imageBitmap, imageParam.cropArea, imageParam.bgColor);
                }
            }
        } else if (resParam.getResType() == 4) {
            SPTextParam textParam = (SPTextParam) resParam;
            applyTextParam(textParam.layerId, textParam);
        }
    }

    /**
     * engineId should be registered. The handle is used exactly as looked up, without the zero
     * default that the layer-based setters apply.
     */
    void setBlendMode(EngineId engineId, int mode) {
        Long viewHandle = viewHandles.get(engineId);
        NativeSlideEngine.setViewBlendMode(engineHandle, viewHandle, mode);
    }

    void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    void setFrameRate(float frameRate) {
        NativeSlideEngine.nSetFrameRate(engineHandle, frameRate);
    }

    void loadGlobalFilters(String resId, boolean autoProgressEnabled) {
        NativeSlideEngine.nLoadGlobalFilters(engineHandle, resId, autoProgressEnabled);
    }

    /**
     * The ROI is passed as left, top, width and height; ids with no stored handle are ignored.
     */
    void setViewRoi(EngineId engineId, RectF roi) {
        if (null == engineId || roi == null) {
            return;
        }
        if (viewHandles.get(engineId) != null) {
            long viewHandle = viewHandles.get(engineId);
            NativeSlideEngine.nSetViewROI(engineHandle, viewHandle, roi.left, roi.top, roi.width(), roi.height());
        }
    }

    void setLifeTime(float lifeTime) {
        NativeSlideEngine.nSetLifeTime(engineHandle, lifeTime);
    }

    /**
     * After the new preview size is pushed, the render target's size is read back from the engine
     * rather than taken from w and h, so later render calls report the engine's render size.
     */
    void setPreviewSize(int w, int h) {
        NativeSlideEngine.nSetSizeParams(engineHandle, "size_preview", w, h);

        if (renderTarget == null) {
            renderTarget = new TextureParams();
        }

        int[] i = getRenderSize();
        renderTarget.width = i[0];
        renderTarget.height = i[1];
    }

    void setRecordSize(int w, int h) {
        NativeSlideEngine.nSetSizeParams(engineHandle, "size_record", w, h);
    }

    void setRenderDisabled(boolean disabled) {
        NativeSlideEngine.nSetRenderDisabled(engineHandle, disabled);
    }

    /**
     * The surface rectangle always starts at the origin and is sent as {0, 0, w, h}.
     */
    void setSurfaceRect(int w, int h) {
        int[] rect = new int[]{0, 0, w, h};
        NativeSlideEngine.nSetDisplayParams(engineHandle, "rect_surf", rect);
    }

    void setTemplateSize(int w, int h) {
        NativeSlideEngine.nSetSizeParams(engineHandle, "size_template", w, h);
    }

    /**
     * A layer with no stored handle is sent with handle 0 instead of being skipped.
     */
    void setLayerVisible(int layerId, boolean v) {
        EngineId engineId = findView(layerId);
        if (engineId == null) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            viewHandle = 0L;
        }

        NativeSlideEngine.nSetVisible(engineHandle, viewHandle, v);
    }

    void setWatermark(Watermark w) {
        LogUtils.i("ComposeEngine", "setWatermark");
        if (w == null) {
            return;
        }
        NativeSlideEngine.nSetWatermark(engineHandle, w.bitmap, w.getRect());
    }

    void showWatermark(boolean show) {
        NativeSlideEngine.nShowWatermark(engineHandle, show);
    }

    /**
     * Applies only to dynamic-text views (type 6); a null center or box size is sent as zeros.
     */
    void setBoxParam(int layerId, PointF ct, PointF boxSize, float rt) {
        EngineId engineId = findView(layerId);
        if (engineId == null || engineId.getEngineType() != 6) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            return;
        }
        NativeSlideEngine.nSetBoxParam(engineHandle, viewHandle,
                ct == null ? 0f : ct.x,
                ct == null ? 0f : ct.y,
                boxSize == null ? 0f : boxSize.x,
                boxSize == null ? 0f : boxSize.y, rt);
    }

    /**
     * Applies only to dynamic-text views (type 6) that have a stored handle.
     */
    void setDyTextLifeTime(int layerId, int startTime, int endTime) {
        EngineId engineId = findView(layerId);
        if (engineId == null || engineId.getEngineType() != 6) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            return;
        }
        NativeSlideEngine.nSetDyTextLifeTime(engineHandle, viewHandle, startTime, endTime);
    }

    /**
     * Each parameter key is classified by SPTextParam. String keys go to the native side with an
     * empty second argument, and float keys are sent with 0 as the second value. "center" and
     * "boxSize" send the PointF x and y. Null values and unrecognized keys are skipped. A value
     * whose type does not match its key makes the cast throw ClassCastException.
     */
    void applyTextParam(int layerId, SPTextParam textParam) {
        if (textParam == null || textParam.getParams() == null) {
            return;
        }

        EngineId engineId = findView(layerId);
        if (engineId == null || engineId.getEngineType() != 6) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            return;
        }

        for (String key : textParam.getParams().keySet()) {
            if (SPTextParam.isValueString(key)) {
                String s = (String) textParam.getParams().get(key);
                if (s == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextStringParam(engineHandle, viewHandle, textParam.index, key, s, "");
            } else if (SPTextParam.isValueFloat(key)) {
                Float f = (Float) textParam.getParams().get(key);
                if (f == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextFloatParam(engineHandle, viewHandle, textParam.index, key, f, 0);
            } else if (TextUtils.equals(key, "center")
                    || TextUtils.equals(key, "boxSize")) {
                PointF pointF = (PointF) textParam.getParams().get(key);
                if (pointF == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextFloatParam(engineHandle, viewHandle, textParam.index, key, pointF.x, pointF.y);
            }
        }
    }

    // lifecycle
    @Override
    public void seekTo(float timeMs) {
        // Negative seek times are ignored.
        if (timeMs < 0) {
            return;
        }
        NativeSlideEngine.nOperateSeekTo(engineHandle, timeMs);
    }

    @Override
    public void setLogLevel(int logLevel) {
        NativeSlideEngine.nSetLogLevel(logLevel);
    }

    /**
     * Fills the caller's object in place from three separate native queries; the frame index and
     * time are truncated to int and long.
     */
    void fillCurrentTime(FrameTime frameTime) {
        if (frameTime == null) {
            return;
        }
        frameTime.progress = NativeSlideEngine.nGetCurrentProgress(engineHandle);
        frameTime.index = (int) NativeSlideEngine.nGetCurrentFrameIdx(engineHandle);
        frameTime.timeMs = (long) NativeSlideEngine.nGetCurrentTimeIdx(engineHandle);
    }

    @Override
    public void setLooping(boolean looping) {

    }

    /**
     * The command is only sent here; state changes to 4 when onState reports status 2.
     */
    @Override
    public void pause() {
        if (!isReady()) {
            return;
        }
        LogUtils.i("ComposeEngine", "lifecycle-operation-pause: " + ComposeEngine.this.hashCode());
        NativeSlideEngine.nOperate(engineHandle, 2, 0);
    }

    @Override
    public void play() {
        if (!isReady()) {
            return;
        }
        LogUtils.i("ComposeEngine", "lifecycle-operation-play: " + ComposeEngine.this.hashCode());
        NativeSlideEngine.nOperate(engineHandle, 0, 0);
    }

    /**
     * The returned array is read as {width, height} by setPreviewSize and render.
     */
    int[] getRenderSize() {
        return NativeSlideEngine.nGetRenderSize(engineHandle);
    }

    void drawToScreen() {
        NativeSlideEngine.nglDrawToScreen(engineHandle, 0);
    }

    /**
     * Unlike the other commands, resume sets state 3 immediately, before onState confirms it.
     */
    @Override
    public void resume() {
        if (!isReady()) {
            return;
        }
        state = 3;
        LogUtils.i("ComposeEngine", "lifecycle-operation-resume: " + ComposeEngine.this.hashCode());
        NativeSlideEngine.nOperate(engineHandle, 1, 0);
    }

    /**
     * The flag is set before the native call, so a repeated call returns early even while the
     * first one is still running.
     */
    void initGL() {
        if (glInitialized) {
            return;
        }
        glInitialized = true;
        LogUtils.i("ComposeEngine", "lifecycle-glInit: " + ComposeEngine.this.hashCode());
        NativeSlideEngine.nInitGL(engineHandle);
    }

    @Override
    public void stop() {
        if (!isReady()) {
            return;
        }
        LogUtils.i("ComposeEngine", "lifecycle-operation-stop: " + ComposeEngine.this.hashCode());
        NativeSlideEngine.nOperate(engineHandle, 3, 0f);
    }

    void readPixelsToYuv(byte[] buffer, int width, int height) {
        NativeSlideEngine.nReadPixelToYUV(engineHandle, buffer, width, height);
    }

    /**
     * On the first call the target is created and sized from the engine; every call stores the
     * texture id that the native render returns.
     */
    TextureParams render() {
        if (renderTarget == null) {
            renderTarget = new TextureParams();

            int[] i = getRenderSize();
            renderTarget.width = i[0];
            renderTarget.height = i[1];
        }

        renderTarget.textureId = NativeSlideEngine.nglRender(engineHandle);

        return renderTarget;
    }

    int renderForRecord(int forRecord) {
        return NativeSlideEngine.nglRenderForRecord(engineHandle, forRecord);
    }

    /**
     * Only video views (types 3 and 4) accept NV21 frames; an unregistered id is ignored.
     */
    void setVideoDataNv21(EngineId engineId, byte[] buffer, int width, int height) {
        if (engineId.getEngineType() != 3 && engineId.getEngineType() != 4) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            return;
        }
        NativeSlideEngine.nGLSetVideoDataNv21(engineHandle, viewHandle, buffer, width, height);
    }

    /**
     * Only video views (types 3 and 4) accept textures; the crop is converted by rectToArray, so a
     * null or degenerate crop is sent as null.
     */
    void setVideoTexture(EngineId engineId, int texID, int width, int height, int rotation, int flip, RectF cropArea) {
        if (engineId.getEngineType() != 3 && engineId.getEngineType() != 4) {
            return;
        }

        Long viewHandle = viewHandles.get(engineId);
        if (viewHandle == null) {
            return;
        }

        final float[] croppedArea = rectToArray(cropArea);
        NativeSlideEngine.nGLSetVideoTexture(engineHandle, viewHandle, texID, width, height, rotation, flip, croppedArea);
    }

    /**
     * Clearing the flag after uninit lets a later initGL run the native init again.
     */
    void releaseGL() {
        if (!glInitialized) {
            return;
        }
        LogUtils.i("ComposeEngine", "lifecycle-glUnInit: " + ComposeEngine.this.hashCode());
        NativeSlideEngine.nUninitGL(engineHandle);
        glInitialized = false;
    }

    /**
     * Called from the native callback: onEngineReady once the engine reports it is ready, and the
     * others as the status codes arrive from onState.
     */
    public interface LifecycleListener {
        void onEngineReady(ComposeEngine engine);

        void onPlay(ComposeEngine engine);

        void onStop(ComposeEngine engine);

        void onResume(ComposeEngine engine);

        void onPause(ComposeEngine engine);
    }
}
