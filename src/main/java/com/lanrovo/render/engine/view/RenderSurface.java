/*
 * A GL texture view that renders a camera NV21 frame, a JPEG or a bitmap through a RenderEngine
 * and shows the result on screen. Public setters store each value in a field and usually queue a
 * task with queueEvent, so the engine receives the value on the GL thread. onDrawFrame also pushes
 * every stored setting to the engine again on each pass, so settings given before the engine
 * exists are not lost. onSurfaceCreated builds the engine once and loads whichever image source is
 * set. Each frame is processed into a texture, then saved as a picture or sent to the encoder
 * depending on captureType, and finally drawn.
 */
package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.EngineInitializer;
import com.lanrovo.render.engine.sticker.StickerBundle;
import com.lanrovo.render.engine.viewport.Viewport;
import com.lanrovo.render.engine.drawing.RenderDefaults;
import com.lanrovo.render.engine.drawing.WatermarkDrawer;
import com.lanrovo.render.engine.component.ComponentRenderer;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.util.CropTextureUtil;
import com.lanrovo.render.engine.util.TextureImageSaver;
import com.lanrovo.render.engine.util.TextureImageSaverGlReadPixels;
import com.lanrovo.render.engine.util.YuvUtil;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.common.utils.TimeLogUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.beauty.BeautyReflectUtil;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ExifUtil;
import com.cydelor.mediabridgelib.util.LogUtil;

import core.preview.listener.PreviewListener;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderSurface extends GLTextureView implements GLTextureView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = RenderSurface.class.getSimpleName();

    /**
     * Null until onSurfaceCreated creates it. Every method that touches it directly checks for
     * null first, so calls made before the surface exists only update fields.
     */
    public RenderEngine engine = null;

    /**
     * Source JPEG bytes. setImage(byte[]) keeps them even when the engine is null, so
     * onSurfaceCreated can decode them later.
     */
    protected byte[] jpegData = null;
    public Bitmap originalBitmap = null;
    protected Bitmap beautifiedBitmap = null;
    /**
     * Volatile because the UI thread and the image thread (readImageSize, setImage) write these
     * sizes while the GL thread reads them in onDrawFrame and decodeImage.
     */
    protected volatile int imageWidth = 0;
    protected volatile int imageHeight = 0;
    protected boolean mirrorOutput;
    boolean previewMirror = false;
    boolean ready = false;
    private boolean useComponent = true;
    int imageRotation = 0;
    private int deviceRotation = 0;
    RectF faceRect = null;
    private int filterIndex = 0;

    // 美颜相关的强度
    private float slimFaceStrength;
    private float enlargeEyeStrength;

    protected boolean modified = false;
    protected boolean editor = false;
    protected ComponentType[] componentTypes = null;
    protected boolean componentsAvailable = false;

    /**
     * NV21 frame from the camera. onDrawFrame sends it to the engine only when its length is
     * exactly width*height*3/2. For 1280x720 that is 1,382,400 bytes.
     */
    protected volatile byte[] frameData = null;
    private Matrix transformMatrix = new Matrix();
    private Bitmap maskBitmap;
    /**
     * Landmark sets come in pairs. The plain fields are what the engine draws with. The next*
     * fields are staged values that commitMarks copies over.
     */
    float[][] marks = null;
    float[][] nextMarks = null;
    float[][] marksTrans = null;
    float[][] nextMarksTrans = null;
    float[][] marks66 = null;
    float[][] nextMarks66 = null;

    float[][] marks3D = null;
    float[][] nextMarks3D = null;

    float[][] marksEuler = null;
    float[][] nextMarksEuler = null;

    float[] eulerAngle = null;
    float[] nextEulerAngle = null;

    int marksWidth;
    int marksHeight;
    int marksRotation;
    Viewport viewport = null;

    private VideoRecorderCallBack recorderCallback = null;

    private boolean hasOutputSize = false;

    private boolean previewMode = true;

    private float[] particles = null;
    protected boolean surfaceCreated = false;

    /**
     * Volatile because callers set it from outside the GL thread and onDrawFrame reads it and
     * resets it to NONE.
     */
    volatile TYPE captureType = TYPE.NONE;
    public IEncodeInterface encoder;
    boolean released = false;
    boolean recording;
    private boolean watermarkPending = false;

    private boolean componentUpdate = true;

    // 0: 水印未应用, 1: 已应用
    private int watermarkState = 0;

    /**
     * Passed to the engine each frame and used to convert saved sticker marks. The default 0.75 is
     * a 3:4 ratio.
     */
    private float aspect = 0.75f;

    /**
     * The engine gets effects only when both this and initEffect are true, because
     * applyEngineParams computes effectEnabled ? initEffect : false.
     */
    private boolean effectEnabled = true;
    private boolean initEffect = true;

    private StickerSaveInfo stickerSaveInfo = null;

    //保存相片的拍照旋转角度
    private int picRotate = 0;
    private ComponentRenderer component = null;

    int presetWidth;
    int presetHeight;
    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * A value of -1 means no explicit encoder size. onDrawFrame uses these only when both are
     * above zero, and otherwise uses the processed texture size.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;
    private int videoFps = 30;

    private Handler mainHandler = new Handler();

    CropTextureUtil cropUtil = null;

    protected PreviewListener previewListener = null;

    /**
     * Set through setFrameSyncObj and also handed to the engine when it is created in
     * onSurfaceCreated.
     */
    Object lockObj = null;

    private String currStickerRes = "sticker/-1000.bundle";

    public captureCallback captureCallback;

    boolean captureRequested = false;

    Bitmap textureBitmap;
    Bitmap blurBitmap;

    public WeakReference<FrameCaptureListener> frameCaptureListener;
    private WeakReference<RenderReadyListener> renderListener;
    /**
     * onSurfaceCreated notifies this lock once surfaceCreated is true, which wakes a thread
     * waiting for the GL surface.
     */
    protected Object surfaceLock = new Object();
    long timestamp = 0;
    SaveResultListener pictureCallback = null;
    private TextureImageSaver imageSaver = null;
    private String picturePath;
    private Watermark watermark = null;
    public Object frameLock = new Object();

    private Filter filter = null;
    private float filterStrength = 0.7f;
    private float vignette = 0.0f;
    private float blur = 0.0f;
    private float brightness = 0.5f;
    FacialShapeLevel facialShapeLevel = new FacialShapeLevel();
    private float saturation = RenderDefaults.SATURATION;
    private float gamma = RenderDefaults.GAMMA;
    private float sharpness = RenderDefaults.SHARPNESS;
    private float contrast = RenderDefaults.CONTRAST;
    private float whiteBalance = RenderDefaults.WHITE_BALANCE;
    private float shadow = RenderDefaults.SHADOW;
    private float highlight = RenderDefaults.HIGHLIGHT;
    private float colorTemperature = RenderDefaults.COLOR_TEMPERATURE;
    private SizeChangedListener sizeChangedListener = null;
    private float bgmVolume = 1;

    Collage collage = null;

    /**
     * Created by initGl through startImageThread in both constructors, so setImageAsync can post
     * to it right after construction.
     */
    private Handler imageHandler;

    public RenderSurface(Context context) {
        super(context);
        initGl();
    }

    public RenderSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGl();
    }

    /**
     * With components disabled, the renderer returned by setSaveMirror is kept, but only when it
     * is non-null. With components enabled, the stored component is pushed to the engine instead.
     * onDrawFrame runs this while componentUpdate is set.
     */
    private void applyComponent() {
        if (!useComponent) {
            ComponentRenderer cc = engine.setSaveMirror(useComponent);
            if (cc != null) {
                component = cc;
            }
        } else {
            engine.setComponent(component);
        }
    }

    /**
     * Starts a dedicated looper thread so JPEG decoding in setImageAsync runs off both the UI and
     * GL threads.
     */
    private void startImageThread() {
        HandlerThread h = new HandlerThread("Image Handler Thread");
        h.start();
        imageHandler = new Handler(h.getLooper());
    }

    /**
     * Runs on the GL thread on every onDrawFrame and once in onSurfaceCreated. It replays all
     * cached settings so the engine always matches the fields, whenever the setters were called.
     */
    private void applyEngineParams() {
        if (engine == null) {
            return;
        }

        engine.setEditor(editor);
        engine.setEffectEnabled(effectEnabled ? initEffect : false);
        engine.setMirror(mirrorOutput);
        engine.setAspect(aspect);
        engine.setVignette(vignette);
        engine.setBlur(blur);
        engine.setBrightness(brightness);
        engine.setFaceRect(faceRect);
        engine.setImageRotation(imageRotation, previewMirror);
        engine.setDeviceRotation(deviceRotation);
        engine.setMaskMix(maskBitmap);
        engine.setFacialShapeLevel(facialShapeLevel);
        engine.setPicRotate(picRotate);

        // Saved sticker info takes priority. When it names a sticker, that sticker is applied here
        // and currStickerRes is skipped below.
        boolean stickerApplied = false;
        int width = -1;
        int height = -1;
        if (stickerSaveInfo != null) {
            engine.setPicRotate(stickerSaveInfo.getPicOrientation());
            // The engine's picture size is used when it is non-zero; otherwise the current image
            // size is used. For example, if the engine reports 0x0 and the image is 1080x1440, the
            // marks are scaled against 1080x1440.
            width = engine.getPictureWidth() == 0 ? imageWidth : engine.getPictureWidth();
            height = engine.getPictureHeight() == 0 ? imageHeight : engine.getPictureHeight();

            stickerSaveInfo.setPictureSize(width, height);
            float[][] ms = null;
            if (stickerSaveInfo != null) {
                ms = stickerSaveInfo.getConvertMarks(aspect);
            }

            float[][] m66 = null;
            if (stickerSaveInfo != null) {
                m66 = stickerSaveInfo.getConvert66Marks(aspect);
            }

            float[][] m3d = null;
            if (stickerSaveInfo != null) {
                m3d = stickerSaveInfo.getConvert3DMarks(aspect);
            }

            float[][] mTrans = null;
            if (stickerSaveInfo != null) {
                mTrans = stickerSaveInfo.getConvertTrans(aspect);
            }

            Point p = stickerSaveInfo.getConvertPictureSize(aspect);
            engine.setPictureSize(p.x, p.y);
            // Back-camera saves always mirror. Front-camera saves follow the saved flag.
            engine.setSaveMirror(stickerSaveInfo.isFrontCamera() ? stickerSaveInfo.isSaveMirror() : true);

            if (!TextUtils.isEmpty(stickerSaveInfo.getCurrentStickerRes())) {
                engine.setImageRotation(stickerSaveInfo.getRotation(), stickerSaveInfo.isPreviewMirror());
                engine.setDeviceRotation(stickerSaveInfo.getPreviewRotation());
                engine.setPreviewRotation(stickerSaveInfo.getPreviewRotation());
                engine.setSticker(stickerSaveInfo.getCurrentStickerRes(), null);
                stickerApplied = true;
            }

            engine.setFrame(null, p.x, p.y, ms, stickerSaveInfo.getEulerAngel(), m66, m3d, mTrans, stickerSaveInfo.getImageScale(),
                    stickerSaveInfo.getRotation());

            // Stores the converted marks as both current and next, so a later commitMarks keeps
            // them instead of reverting to older staged marks.
            setImageMarks(width, height, ms, stickerSaveInfo.getEulerAngel(), m66, m3d, mTrans, stickerSaveInfo.getImageScale(),
                    stickerSaveInfo.getRotation());

            int[][] cs = stickerSaveInfo.getCurrentShow();
            if (cs != null) {
                engine.setCurrentShow(cs);
            }
        }

        // Reached only when no saved-info sticker was applied, so a live sticker never overrides a
        // restored one.
        if (!TextUtils.isEmpty(currStickerRes) && !stickerApplied) {
            engine.setSticker(currStickerRes, stickerBundle);
        }

        engine.setBgmVolume(bgmVolume);
        engine.setSlimFaceStrength(slimFaceStrength);
        engine.setEnlargeEyeStrength(enlargeEyeStrength);
        engine.setWatermark(watermark);
    }

    public float getAspect() {
        return aspect;
    }

    public float getBlur() {
        return blur;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getCPUBeauty() {
        return facialShapeLevel.getBeautyStrength();
    }


    public String getCurrStickerRs() {
        return currStickerRes;
    }

    public float getEnlargeEyeStrength() {
        return enlargeEyeStrength;
    }


    /**
     * Returns the engine's face rect once the engine exists. Before that it returns the cached
     * field.
     */
    public RectF getFaceRect() {
        if (engine != null) {
            return engine.getFaceRect();
        }
        return faceRect;
    }

    public FacialShapeLevel getFacialShapeLevel() {
        return facialShapeLevel;
    }

    public Filter getFilter() {
        return filter;
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public RenderEngine getMainEngine() {
        return engine;
    }

    public int getOutHeight() {
        return outHeight;
    }


    public int getOutWidth() {
        return outWidth;
    }

    /**
     * A locally set particle array wins over the engine's. The method returns null only when
     * neither exists.
     */
    public float[] getParticles() {
        if (particles != null) {
            return particles;
        }
        if (engine == null) {
            return null;
        }
        return engine.getParticles();
    }

    public float getSlimFaceStrength() {
        return slimFaceStrength;
    }

    public float getVignette() {
        return vignette;
    }


    public void requestRedraw() {
        queueEvent(new RedrawTask(this));
    }


    /**
     * Promotes the staged next* marks to current, pushes them with the current device rotation if
     * the engine exists, then asks for a redraw.
     */
    public void commitMarks() {
        marks = nextMarks;
        marksTrans = nextMarksTrans;
        marks66 = nextMarks66;
        marks3D = nextMarks3D;
        marksEuler = nextMarksEuler;
        eulerAngle = nextEulerAngle;
        if (engine != null) {
            engine.setMarks(marks, marksTrans, marks66, marks3D, marksEuler, eulerAngle, deviceRotation);
        }
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // The clear colour is black with full alpha, set in clearBackground.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Even a frame with no output notifies lockObj, so a thread waiting for each frame is not
        // left blocked.
        if (engine == null) {
            notifyFrameReady("engine null");
            return;
        }

        // Applies the pending watermark once: watermarkState becomes 1 on the first released pass,
        // so initWatermark cannot run again.
        if (released) {
            if (watermarkState == 0 && watermarkPending) {
                engine.initWatermark(watermark);
            }
            watermarkState = 1;
        }

        if (componentUpdate) {
            applyComponent();
            if (component != null) {
                // The first flag is true for 0 and 180 degrees and the second for 90 and 270. For
                // example, deviceRotation 90 gives (false, true).
                component.updateOrientation(deviceRotation % 180 == 0, deviceRotation % 180 != 0);
            }
        }

        if (previewListener != null) {
            previewListener.onPreview();
        }

        applyEngineParams();

        // The length check drops frames whose buffer does not match the current size, such as a
        // buffer left over from a different preview size.
        if (frameData != null && frameData.length != 0 && frameData.length == imageWidth * imageHeight * 3 / 2) {
            engine.setFrame(frameData, imageWidth, imageHeight, marks,
                    marksTrans, marks66, marks3D, marksEuler, eulerAngle, deviceRotation);
        }

        if (viewport != null) {
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
        } else {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
        }

        // The argument is true when not in preview mode, so non-preview rendering asks for the
        // full processing path.
        Texture t = engine.processFrame(!previewMode);

        if (t == null) {
            notifyFrameReady("texture null");
            return;
        }

        outWidth = t.getWidth();
        outHeight = t.getHeight();
        // Recomputed every frame so a setOutputSize call takes effect on the next encoded frame.
        hasOutputSize = outputWidth > 0 && outputHeight > 0;
        switch (captureType) {
            case PIC: {
                // saveCapturedPicture reads captureType itself, so it must run before the reset
                // below.
                saveCapturedPicture(t);

                captureType = TYPE.NONE;
                // A still capture while not recording stops and resets the encoder, so it is not
                // left in a recording state.
                if (!recording) {
                    if (encoder != null) {
                        encoder.stopRecord();
                        encoder.resetRecord();
                    }
                }
            }
            break;

            case VIDEO: {
                if (recording && frameData != null) {
                    boolean return0 = false;

                    if (encoder != null) {
                        return0 = encoder.attachEdgeTime();
                    }
                    // When attachEdgeTime returns true, the frame is not encoded and not drawn
                    // here. A redraw is queued so the same frame is tried again on the next pass.
                    if (return0) {
                        requestRedraw();
                        return;
                    }

                    // Cropping by collage replaces the texture, so the output size is updated to
                    // the cropped texture before encoding.
                    if (collage != null && cropUtil != null) {
                        t = cropUtil.cropByCollage(t, collage);
                        outWidth = t.getWidth();
                        outHeight = t.getHeight();
                    }

                    if (encoder != null) {
                        encoder.updateTexture(getContext(),
                                t,
                                hasOutputSize ? outputWidth : outWidth,
                                hasOutputSize ? outputHeight : outHeight, videoFps);
                    }
                } else {
                    // Recording has ended or no frame is present, so the encoder stops and the
                    // capture mode returns to NONE.
                    if (encoder != null) {
                        encoder.stopRecord();
                    }

                    captureType = TYPE.NONE;
                }
            }

            break;
            default:
                break;
        }

        // The viewport is set again so the on-screen draw uses the view or viewport area after the
        // saving and encoding work above, which binds its own framebuffer.
        if (viewport != null) {
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
        } else {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
        }
        engine.draw();

        // 需要拍照
        if (captureRequested) {
            captureRequested = false;

            if (captureCallback != null) {
                try {
                    // Renders twice. The first pass has effects off and uses the decoded source,
                    // giving the plain image. The second has effects on and uses the beautified
                    // bitmap if one is still valid, or else the NV21 frame. Both are read back at
                    // the processed texture size.
                    engine.setEffectEnabled(false);
                    Bitmap oBm = decodeImage(true);
                    engine.setImage(oBm);
                    Texture t2 = engine.processFrame(true);

                    Bitmap bmOriginal = Bitmap.createBitmap(t2.getWidth(), t2.getHeight(), Bitmap.Config.ARGB_8888);
                    engine.readPixels(bmOriginal);

                    engine.setEffectEnabled(true);

                    if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
                        engine.setImage(beautifiedBitmap);

                    } else if (frameData != null) {
                        engine.setYuvImage(frameData, imageWidth, imageHeight);
                    }

                    Texture t3 = engine.processFrame(true);
                    Bitmap bmBeauty = Bitmap.createBitmap( t3.getWidth(), t3.getHeight(), Bitmap.Config.ARGB_8888);
                    engine.readPixels(bmBeauty);

                    // Bitmaps are created and filled on the GL thread, and CaptureTask is posted
                    // so the callback runs on the main looper.
                    mainHandler.post(new CaptureTask(this, bmOriginal, bmBeauty));
                } catch (Exception e) {
                    // On any failure the callback is dropped, so the next capture request does
                    // nothing until it is set again. A render is requested to refresh the view.
                    captureCallback = null;
                    requestRender();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // The listener fires once: it is cleared right after the first size change.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2();
            sizeChangedListener = null;
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // Surfaces wider than 720 pixels select the beauty4 mode. For example, a 1080-wide surface
        // gives true and a 720-wide one gives false.
        BeautyReflectUtil.beautifyUseBeauty4(width > 720);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        surfaceCreated = true;

        synchronized (surfaceLock) {
            if (surfaceCreated) {
                surfaceLock.notify();
            }
        }

        clearBackground(gl);

        GLES20.glEnable(GLES20.GL_BLEND);
        // The engine survives surface recreation. When it already exists, setup stops here and the
        // existing engine and its state are kept.
        if (engine != null) {
            return;
        }
        engine = createEngine();
        engine.setLockObject(lockObj);


        engine.setPreviewMode(previewMode);

        if (presetWidth != 0 && presetHeight != 0) {
            engine.setPictureSize(presetWidth, presetHeight);
        }

        // Source priority is JPEG bytes first, then the NV21 frame, then an already decoded
        // bitmap.
        if (jpegData != null) {
            originalBitmap = decodeImage(true);
            engine.setImage(originalBitmap);
        } else if (frameData != null) {
            engine.setYuvImage(frameData, imageWidth, imageHeight);
        } else if (originalBitmap != null) {
            engine.setImage(originalBitmap);
        }

        // Marks are committed before applyEngineParams, so restored sticker marks set there are
        // not overwritten by older staged marks.
        commitMarks();
        applyEngineParams();

        // 滤镜
        engine.setFilter(filter, filterIndex);
        if (particles != null) {
            engine.setParticles(particles);
        }

        requestRender();

        if (renderListener != null && renderListener.get() != null) {
            renderListener.get().onSurfaceReady();
        }

        // InitTask goes to the main looper, so any UI-side readiness work runs there instead of on
        // the GL thread.
        mainHandler.post(new InitTask(this));

        // The encoder is initialised only after the engine and surface exist.
        if (encoder != null) {
            encoder.init();
        }
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setBeautyStrength(float strength) {
        // The edit is flagged only when the strength actually changes, so setting the same value
        // does not mark the image modified.
        if (strength != facialShapeLevel.getBeautyStrength()) {
            modified = true;
        }

        facialShapeLevel.setBeautyStrength(strength);
        queueEvent(new BeautyTask(this, strength));
    }

    public void setBgmVolume(float v) {
        bgmVolume = v;
        if (engine != null) {
            engine.setBgmVolume(bgmVolume);
        }
    }

    public void setBlur(float blur) {
        modified = true;
        this.blur = blur;
        queueEvent(new BlurTask(this, blur));

    }

    public void setBrightNess(float b) {
        this.brightness = b;
        queueEvent(new BrightnessTask(this, b));
    }

    public void setCPUBeauty(float strength) {
        setBeautyStrength(strength);
        // With a JPEG loaded, the image is decoded and processed again on the image thread so the
        // new strength is applied to the still image.
        if (jpegData != null) {
            setImageAsync(jpegData);
        }
    }


    public void setCollage(Collage collage) {
        queueEvent(new CollageTask(this, collage));
    }

    public void setColortemprature(float t) {
        this.colorTemperature = t;
        queueEvent(new ColorTempTask(this, t));
    }

    public void setComponents(ComponentType[] types, boolean available) {
        componentTypes = types;
        componentsAvailable = available;
    }

    public void setContrast(float c) {
        this.contrast = c;
        queueEvent(new ContrastTask(this, c));
    }

    public void setDeviceRotation(int r) {
        deviceRotation = r;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }

    public void setEncoder(IEncodeInterface encoder) {
        this.encoder = encoder;
        // A callback registered earlier is replayed onto each newly set encoder.
        if (encoder != null && recorderCallback != null) {
            encoder.setVideoRecorderCallBack(recorderCallback);
        }
    }

    public void setEnlargeEyeStrength(float enlargeEyeStrength) {
        this.enlargeEyeStrength = enlargeEyeStrength;
        queueEvent(new EnlargeEyeTask(this, enlargeEyeStrength));
    }

    public synchronized void setFaceRect(RectF faceRect) {
        queueEvent(new FaceRectTask(this, faceRect));
    }

    public void setFacialShapeStrength(FacialShapeLevel facialShapeLevel) {
        this.facialShapeLevel.copyFrom(facialShapeLevel);
        queueEvent(new FacialShapeTask(this));

    }

    public void setFilter(Filter filter, int filterIndex) {
        // A filter missing either shader is ignored and the previous filter stays active.
        if (filter == null || filter.getFragmentShader() == null || filter.getVertextShader() == null) {
            return;
        }
        this.filter = filter;
        this.filterIndex = filterIndex;
        queueEvent(new FilterTask(this, filter, filterIndex));
    }

    public void setFilterStrength(float fs) {
        this.filterStrength = fs;
        queueEvent(new FilterStrengthTask(this, fs));
    }

    public void setFrameCaptureListener(FrameCaptureListener captureListener) {
        frameCaptureListener = new WeakReference<FrameCaptureListener>(captureListener);
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
        queueEvent(new GammaTask(this, gamma));

    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
        queueEvent(new HighlightTask(this, highlight));

    }

    public synchronized void setImage(byte[] yuv, int width, int height, float[][] points, float[][] transMat,
                                      float[][] marks66, float[][] marks3D,
                                      float[][] marksEuler, float[] eulerAngle) {
        // CPU beautification of the NV21 buffer happens in place on the calling thread, before the
        // frame is queued, and only when the strength is above 0.01 with effects and components
        // both on.
        if (facialShapeLevel.getBeautyStrength() > 0.01f && effectEnabled && componentsAvailable) {
            Rect bzFaceRect = null;
            if (faceRect != null) {
                RectF bzFaceRectF = new RectF(faceRect);
                transformMatrix.reset();
                // Maps the normalised face rect to frame pixels: centre on the origin, optionally
                // mirror, rotate back, scale, and move back to the centre. For 640x480, rotation
                // 0, no mirror, (0.25,0.25,0.75,0.75) becomes (-0.25..0.25), then
                // (-160,-120,160,120), then (160,120,480,360).
                transformMatrix.postTranslate(-0.5f, -0.5f);
                if (previewMirror) {
                    transformMatrix.postScale(-1.0f, 1.0f);
                }
                transformMatrix.postRotate(360 - imageRotation);
                transformMatrix.postScale(width, height);
                transformMatrix.postTranslate((float) width / 2, (float) height / 2);
                transformMatrix.mapRect(bzFaceRectF);
                bzFaceRect = CommonUtil.RectFtoRect(bzFaceRectF);
            }

            TimeLogUtil.startLogTime("abc beautifyNv21");
            if (effectEnabled) {
                // The strength is scaled to a 0 to 100 level and truncated by the int cast. For
                // example, 0.5 becomes 50.
                int shapeLevel = (int) (facialShapeLevel.getBeautyStrength() * 100);
                BeautyReflectUtil.beautifyNv21(yuv, width, height, shapeLevel, bzFaceRect);
            }
            LogUtil.stopLogTime("abc beautifyNv21");

        }
        queueEvent(new ImageTask(this, yuv, width, height, points, transMat, marks66, marks3D,
                marksEuler, eulerAngle));
    }

    public void setImageAsTexture(Bitmap bmOriginal) {
        this.originalBitmap = bmOriginal;
        queueEvent(new TextureTask(this, bmOriginal));
    }

    public void setImageAsync(byte[] jpegData) {
        // The size is read synchronously so getImageWidth and getImageHeight are valid as soon as
        // this returns. The full decode is posted to the image thread.
        readImageSize(jpegData);
        imageHandler.post(new ImageAsyncTask(this, jpegData));
    }

    public void setImageMarks(int width, int height, float[][] marks, float[][] marksTrans,
                              float[][] marks66, float[][] marks3D,
                              float[][] marksEuler, float[] eulerAngle, int rotation) {

        // Writes the marks to both the current and next fields, so commitMarks afterwards is a
        // no-op for these sets.
        marksWidth = width;
        marksHeight = height;

        nextMarks = marks;
        this.marks = marks;
        nextMarksTrans = marksTrans;
        this.marksTrans = marksTrans;
        nextMarks66 = marks66;
        this.marks66 = marks66;

        nextMarks3D = marks3D;
        this.marks3D = marks3D;

        nextMarksEuler = marksEuler;
        this.marksEuler = marksEuler;

        nextEulerAngle = eulerAngle;
        this.eulerAngle = eulerAngle;
        this.marksRotation = rotation;
        if (engine != null) {
            engine.setMarks(marks, marksTrans, marks66, marks3D, marksEuler, eulerAngle, deviceRotation);
        }
    }


    public void setInitEnableEffect(boolean enable) {
        initEffect = enable;
    }

    public void setIsPreviewMirror(boolean mirror) {
        previewMirror = mirror;
    }

    public void setMaskMix(Bitmap bitmap) {
        this.maskBitmap = bitmap;
        queueEvent(new MaskTask(this, bitmap));
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setOnPreViewListener(PreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    /**
     * The listener is not stored, so it reaches only an encoder that is already set.
     */
    public void setOnRecorderErrorListener(OnRecorderErrorListener recordErrorListener) {
        if (encoder != null) {
            encoder.setOnRecorderErrorListener(recordErrorListener);
        }
    }

    public void setOpenEffect(boolean openEffect) {
        this.effectEnabled = openEffect;
        if (engine != null) {
            engine.setEffectEnabled(openEffect);
        }
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setParticles(float[] particles) {
        this.particles = particles;
        queueEvent(new ParticlesTask(this, particles));
    }

    public void setPicRotate(int rotate) {
        this.picRotate = rotate;
    }

    public void setPreviewMode(boolean pm) {
        previewMode = pm;
    }

    public synchronized void setPreviewSize(int width, int height) {
        Log.e(TAG, "setPreviewSize width=" + width + "--height=" + height);
        queueEvent(new PreviewSizeTask(this, width, height));
    }

    public void setRenderSurfaceListener(RenderSurface.RenderReadyListener listener) {
        renderListener = new WeakReference<RenderSurface.RenderReadyListener>(listener);
    }

    /**
     * Unlike most setters, this one calls the engine directly on the caller's thread, does nothing
     * before the engine exists and is not replayed by applyEngineParams. setScale and setTranslate
     * behave the same way.
     */
    public void setRotate(float r) {
        if (engine != null) {
            engine.setRotate(r);
            requestRender();
        }
    }

    public void setRotation(int rt, boolean hm, boolean vm) {
        queueEvent(new RotationTask(this, rt, hm, vm));
    }

    public void setSaturation(float s) {
        this.saturation = s;
        queueEvent(new SaturationTask(this, s));

    }

    public void setScale(float s) {
        if (engine != null) {
            engine.setScale(s);
            requestRender();
        }
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
        queueEvent(new ShadowTask(this, shadow));
    }

    public void setSharpness(float s) {
        this.sharpness = s;
        queueEvent(new SharpnessTask(this, s));

    }

    public void setSlimFaceStrength(float slimFaceStrength) {
        this.slimFaceStrength = slimFaceStrength;
        queueEvent(new SlimFaceTask(this, slimFaceStrength));
    }

    private StickerBundle stickerBundle;

    /**
     * 特效贴纸
     *
     * @param stickerName 贴纸资源路径
     */
    public void setSticker(String stickerName, StickerBundle bundle) {
        // The path and bundle are cached so applyEngineParams can apply them again each frame
        // unless saved sticker info has applied its own.
        currStickerRes = stickerName;
        stickerBundle = bundle;
        queueEvent(new StickerTask(this, stickerName, bundle));
        requestRender();
    }

    public void setStickerSaveInfo(StickerSaveInfo info) {
        stickerSaveInfo = info;
    }

    public void setTexture(Bitmap bm, float a) {
        textureBitmap = bm;
        queueEvent(new TextureSetTask(this, a));
    }

    public void setTranslate(float x, float y) {
        if (engine != null) {
            engine.setTranslate(x, y);
            requestRender();
        }
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFps = videoFPS;
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack videoRecorderCallBack) {
        recorderCallback = videoRecorderCallBack;
        if (encoder != null) {
            encoder.setVideoRecorderCallBack(videoRecorderCallBack);
        }
    }

    public void setViewPort(Viewport v) {
        queueEvent(new ViewportTask(this, v));
    }

    public void setVignette(float v) {
        modified = true;
        this.vignette = v;
        queueEvent(new VignetteTask(this, v));
    }

    public void setWaterMark(Watermark waterMark) {
        // Stored for still-image watermarking in saveCapturedPicture and in the engine, and
        // forwarded to the current encoder for video.
        this.watermark = waterMark;
        if (encoder != null) {
            encoder.setWaterMark(watermark);
        }
    }

    public void setWhiteStrength(float whiteStrength) {
        if (whiteStrength != facialShapeLevel.getWhiteStrength()) {
            modified = true;
        }

        facialShapeLevel.setWhiteStrength(whiteStrength);
        queueEvent(new WhiteTask(this, whiteStrength));

    }

    public void setWhiteblance(float whiteblance) {
        this.whiteBalance = whiteblance;
        queueEvent(new WhiteBalanceTask(this, whiteblance));

    }

    public void setBlur(Bitmap bitmap, float blur) {
        this.blurBitmap = bitmap;
        queueEvent(new BlurBitmapTask(this, blur));
    }

    protected void setConfigChooser() {
        setEGLConfigChooser(new ConfigChooser(this));
    }

    public boolean isReady() {
        return ready;
    }

    public void initGl() {
        // Both constructors run this, so the engine library, the image thread and the GL client
        // version are set up before any setter is called. ES 3.0 is requested only when the device
        // reports support.
        EngineInitializer.init(getContext(), false);
        startImageThread();

        if (TextureUtil.detectOpenGLES30(getContext())) {
            // OpenGL ES 3.0
            setEGLContextClientVersion(3);
        } else {
            // OpenGL ES 2.0
            setEGLContextClientVersion(2);
            Log.e(TAG, "OpenGL ES 3.0 not supported on device");
        }

        setConfigChooser();
        setRenderer(this);
        // 仅在请求时渲染
        setRenderMode(0);
    }

    public void release() {
        // The encoder and bitmaps are released on the calling thread, while the GL-side cleanup
        // goes through ReleaseTask on the GL thread.
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }

        if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
            beautifiedBitmap.recycle();
            beautifiedBitmap = null;
        }

        // beautifiedBitmap can be the same object as originalBitmap. The isRecycled check skips it
        // when it was already recycled above.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        queueEvent(new ReleaseTask(this));
    }

    public void clearMarks() {
        // Does nothing after release, so it cannot push marks into an engine that is being torn
        // down.
        if (released) {
            return;
        }

        marks = null;
        marksTrans = null;
        nextMarks = null;
        nextMarksTrans = null;

        marks66 = null;
        nextMarks66 = null;

        marks3D = null;
        nextMarks3D = null;

        marksEuler = null;
        nextMarksEuler = null;

        eulerAngle = null;
        nextEulerAngle = null;


        if (engine != null) {
            engine.setMarks(marks, marksTrans, marks66, marks3D, marksEuler, eulerAngle, deviceRotation);
        }
        requestRender();
    }

    public RenderEngine createEngine() {
        // Passes the component list and availability flag given to setComponents. These must be
        // set before the surface is created to take effect.
        return new RenderEngine(getContext(), componentTypes, componentsAvailable);
    }

    /**
     * 用于清除背景
     *
     * @param gl 渲染用的 GL
     */
    protected void clearBackground(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    private void notifyFrameReady(String error) {
        // notify wakes a single waiting thread. The error text is not used.
        if (lockObj != null) {
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }

    private void saveCapturedPicture(Texture texture) {
        // Runs only for a pending still capture with a non-empty path and a texture. Otherwise
        // nothing is saved and no callback fires.
        if (captureType == TYPE.PIC &&
                !TextUtils.isEmpty(picturePath) && texture != null) {
            FBO fbo = null;
            WatermarkDrawer drawer = null;
            // With a watermark, the processed texture is drawn with the watermark into an FBO of
            // the same size, and the FBO's texture is what gets saved.
            if (watermark != null) {
                Bitmap bitmap = watermark.getImage(getContext().getResources());
                drawer = new WatermarkDrawer();
                drawer.setImage(bitmap);
                int w = texture.getWidth();
                int h = texture.getHeight();
                drawer.setMatrix(WatermarkUtil.getFilterWatermarkMatrix(getContext()
                        .getResources(), watermark, new Rect(0, 0, w, h)));
                fbo = new FBO();
                fbo.initFBO();
                fbo.setTexSize(texture.getWidth(), texture.getHeight());
                fbo.bindFrameBuffer();

                drawer.setTexture(texture);
                drawer.draw();
                fbo.unbindFrameBuffer();
                texture = fbo.getTexture();
            }

            // outWidth and outHeight were just set from the processed texture in onDrawFrame, so
            // the reader matches the texture size.
            int w = outWidth;
            int h = outHeight;

            if (imageSaver != null) {
                imageSaver.recycle();
            }
            // A fresh reader is used for every save and recycled right after, so no GL read buffer
            // is kept between captures.
            imageSaver = new TextureImageSaverGlReadPixels(w, h);
            imageSaver.bindTexture(texture);
            int r = imageSaver.readPixelsToFile(picturePath);
            imageSaver.recycle();
            imageSaver = null;

            if (pictureCallback != null) {
                // A result of 1 reports success with the path. Any other value reports null.
                pictureCallback.onSaved(r == 1 ?
                        picturePath :
                        null);
            }

            if (drawer != null) {
                drawer.recycle();
            }
            if (fbo != null) {
                fbo.uninitFBO();
            }

            // The path is cleared so each picture path is used for only one save.
            picturePath = null;
        }
    }

    @Override
    public void onPause() {
        queueEvent(new PauseTask(this));
        super.onPause();
    }

    protected void readImageSize(byte[] jpegData) {
        // Reads only the bounds, then swaps width and height for 90 or 270 degree EXIF
        // orientation. For example, a 4000x3000 JPEG with orientation 90 gives imageWidth 3000 and
        // imageHeight 4000.
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bo);

        int r = ExifUtil.getOrientation(jpegData);
        if (r % 180 == 0) {
            imageWidth = bo.outWidth;
            imageHeight = bo.outHeight;
        } else {
            imageWidth = bo.outHeight;
            imageHeight = bo.outWidth;
        }
    }

    public synchronized void setImage(
            byte[] yuv,
            int width,
            int height,
            float[][] m,
            float[][] mt) {
        // Frames arriving after release are ignored.
        if (released) {
            return;
        }

        frameData = yuv;
        imageWidth = width;
        imageHeight = height;
        this.marks = m;
        this.marksTrans = mt;
        // This overload carries only 2D marks and transforms, so the 66-point, 3D and Euler sets
        // are cleared instead of staying stale.
        this.marks66 = null;
        this.marks3D = null;
        this.marksEuler = null;
        this.eulerAngle = null;
        requestRender();
    }

    public synchronized void setImage(byte[] jpegData) {
        // Compared by reference, so passing the same array again does not flag a modification.
        if (jpegData != this.jpegData) {
            modified = true;
        }
        this.jpegData = jpegData;
        // The bytes are still kept when there is no engine yet, so onSurfaceCreated can load them
        // later.
        if (engine == null) {
            return;
        }

        if (facialShapeLevel.getBeautyStrength() > 0.01f && effectEnabled && componentsAvailable) {
            TimeLogUtil.startLogTime("abc beautifyJpeg");
            beautifiedBitmap = decodeImage(true);
            BeautyReflectUtil.beautifyBitmap(beautifiedBitmap, (int) (facialShapeLevel.getBeautyStrength() * 100));
            // The face rect from beautification is used only when none is set. It is normalised by
            // the bitmap size: (100,200,300,400) on 1000x800 becomes (0.1,0.25,0.3,0.5).
            if (faceRect == null) {
                // 将美颜检测到的人脸区域归一化
                android.graphics.Rect bzFaceRect = BeautyReflectUtil.beautifyGetFaceRect();
                if (bzFaceRect != null && beautifiedBitmap != null) {
                    int w = beautifiedBitmap.getWidth();
                    int h = beautifiedBitmap.getHeight();
                    RectF faceRectF = new RectF(bzFaceRect);
                    faceRectF.left /= w;
                    faceRectF.right /=w;
                    faceRectF.top /= h;
                    faceRectF.bottom /=h;
                    setFaceRect(faceRectF);
                }
            }
            queueEvent(new BeautifyDoneTask(this));
        } else {
            if (originalBitmap == null) {
                originalBitmap = decodeImage(true);
            }
            // The original is reused as the beautified bitmap only when beauty is effectively off.
            // When strength is at least 0.01 with effects on but components unavailable,
            // beautifiedBitmap keeps its previous value.
            if (facialShapeLevel.getBeautyStrength() < 0.01f || !effectEnabled) {
                beautifiedBitmap = originalBitmap;
            }
            queueEvent(new PreviewTask(this));
        }
    }

    /**
     * The lock is notified when a frame ends without output (no engine or no texture).
     */
    public void setFrameSyncObj(Object lock) {
        lockObj = lock;
    }

    protected Bitmap decodeImage(boolean downSample) {
        // A present NV21 frame with a known size always takes precedence over the JPEG bytes.
        if (frameData != null && imageWidth != 0 && imageHeight != 0) {
            return YuvUtil.dumpNv21ToBitmap(frameData, imageWidth, imageHeight);
        }
        int maxSize = getWidth();

        View parent = (View) getParent();
        if (parent != null) {
            maxSize = parent.getWidth();
        }
        // The target width is the parent's width, or this view's width when there is no parent,
        // clamped to 480..1080. For example, a 1440-wide parent gives 1080 and a 320-wide one
        // gives 480.
        maxSize = Math.max(480, Math.min(1080,maxSize));
        BitmapFactory.Options bo = new BitmapFactory.Options();

        bo.inSampleSize = 1;

        if (downSample) {
            bo.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bo);

            // Integer division, so images narrower than maxSize give 0, which BitmapFactory treats
            // as 1. For example, 4000/1080 gives 3, and the decoder rounds that down to a power of
            // two, 2, so the decode is 2000 wide.
            bo.inSampleSize = bo.outWidth / maxSize;
            bo.inJustDecodeBounds = false;
        }
        bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bo.inPreferQualityOverSpeed = true;

        Bitmap bmOriginal = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bo);

        int r = ExifUtil.getOrientation(jpegData);
        if (bmOriginal != null && r != 0) {
            bmOriginal = BitmapUtils.rotateBitmap(bmOriginal, r);
        }

        // Narrows to at most maxSize and forces an even width, keeping the aspect ratio. For
        // example, 2000x1500 with maxSize 1080 becomes 1080x810. A 1079-wide bitmap becomes 1078
        // wide at its original height.
        if (downSample && bmOriginal != null && bmOriginal.getWidth() > 0 && bmOriginal.getHeight() > 0) {
            int w = Math.min(bmOriginal.getWidth(), maxSize);
            if (bmOriginal.getWidth() > w || bmOriginal.getWidth() % 2 != 0) {
                int width = w & ~1;
                int height = bmOriginal.getHeight() * w / bmOriginal.getWidth();
                Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resized);
                canvas.drawBitmap(bmOriginal, null, new Rect(0, 0, width, height), null);
                bmOriginal.recycle();
                bmOriginal = resized;
            }
        }
        return bmOriginal;
    }

    /**
     * Receives the two bitmaps produced by the capture block in onDrawFrame, delivered on the main
     * looper.
     */
    public interface captureCallback {
        void onCaptured(Bitmap pre, Bitmap bm);
    }

    /**
     * NONE means nothing is captured. PIC saves one frame and then returns to NONE. VIDEO feeds
     * the encoder each frame while recording is true.
     */
    public enum TYPE {
        NONE,
        PIC,
        VIDEO
    }

    public interface FrameCaptureListener {
    }

    public interface RenderReadyListener {
        void onSurfaceReady();
    }

    public interface SaveResultListener {
        void onSaved(String path);
    }



    /**
     * A one-shot listener: onSizeChanged calls it once and then clears it.
     */
    public interface SizeChangedListener {
        void onSizeChanged2();
    }
}
