/*
 * Hosts a RenderSurface that draws filtered frames, a FilterAnimationView overlay kept the same
 * size and position, and a full-size ImageView added last so it sits on top. Frames come in as a
 * Bitmap, which is converted to NV21, or as raw NV21 bytes. When a detector is set, each frame's
 * landmarks are found here and passed to the surface along with the pixels. Most setters and
 * getters only forward to the surface. Many of them dereference surface without a check, so
 * initSurface must run first. The surface's size comes from computeDisplayRect, and its position
 * is set later in onLayout.
 */
package com.lanrovo.render.engine.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.trans.ImageTransUtil;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.sticker.StickerBundle;
import com.lanrovo.render.engine.util.YuvUtil;
import com.lanrovo.render.engine.view.animation.FilterAnimationView;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ExifUtil;
import com.cydelor.mediabridgelib.util.LogUtil;

import java.lang.ref.SoftReference;

public abstract class FilterView extends RelativeLayout implements IDetectCallback, RenderSurface.RenderReadyListener {
    /**
     * Static, so one cover bitmap is shared by every FilterView. setCoverImage fills it, and the
     * garbage collector may clear it under memory pressure.
     */
    protected static SoftReference<Bitmap> cachedBitmap = new SoftReference<>(null);
    /**
     * Handed to the surface through setFrameSyncObj. The rendering flag is changed only while
     * holding this lock, so both sides see a consistent value.
     */
    protected Object frameLock = new Object();
    protected Context context = null;
    public RenderSurface surface = null;
    protected FilterAnimationView animationView;
    /**
     * The last frame size passed to setImage(byte[], int, int). When the size changes, the display
     * rect is recomputed.
     */
    protected int frameWidth = 0;
    protected int frameHeight = 0;
    protected boolean scaleToFit = false;
    protected boolean openEffect = true;
    /**
     * The last flag given to updateLayout. onSizeChanged and setImage reuse it when they relayout.
     */
    protected boolean fitPending = false;
    /**
     * When true, setImage skips detection, and the surface is put in editor mode during
     * initSurface.
     */
    protected boolean editor = false;
    protected IDetectInterface detector = null;
    /**
     * Written by onDetect2D and setImage, and cleared by release. setImage keeps the onDetect2D
     * values only when a detector exists and editor is true; otherwise it overwrites or nulls
     * them.
     */
    protected float[][] marks = null;
    protected float[][] extraMarks = null;
    protected float[][] eulerAngles = null; //欧拉角
    protected float[][] extraMarks2 = null;
    protected float[][] marks66 = null;
    protected float[][] marks3D = null;
    protected float[][] translate = null;
    protected float[] imageScale = null;
    /**
     * Updated by setSurfaceRotation. It selects the rotation table in setDeviceRotation, flips the
     * cover bitmap horizontally, and is passed to the detector.
     */
    protected boolean mirrored = true;
    /**
     * True between onSurfaceReady and onPause. It is always written under frameLock.
     */
    protected boolean rendering = false;
    /**
     * Set by setDeviceRotation(int, int) and copied into the static DetectUtils.ROTATE_DEGREE,
     * which setImage later reads.
     */
    protected int rotateDegree = 0;//角度
    protected ImageView imageView;
    protected OnPreviewDisplayRectDoneListener previewRectListener;
    protected OnImageLayoutDoneListener imageLayoutListener;
    private Handler mainHandler = new FilterHandler(this);
    protected SurfaceListener surfaceListener = null;
    /**
     * Replaced on every successful computeDisplayRect. It is in this view's own coordinates and is
     * used to size and place the surface and the overlay.
     */
    protected RectF displayRect = new RectF();

    public FilterView(Context context) {
        super(context);
        this.context = context;
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Child order matters: the surface first, then the overlay, then the image view, so later
     * children draw above earlier ones. The surface and overlay start at 0x0 and get real sizes
     * only when updateLayout succeeds.
     */
    protected void initSurface(boolean previewMode, ComponentType[] components, boolean async
            , IEncodeInterface encoder, SurfaceListener listener) {
        surface = new RenderSurface(context);
        surface.setEditor(editor);
        surface.setComponents(components, async);
        surface.setPreviewMode(previewMode);
        surface.setEncoder(encoder);
        surface.setRenderSurfaceListener(this);
        surface.setFrameSyncObj(frameLock);
        // A zero size keeps the surface invisible until a frame size and a view size are both
        // known.
        LayoutParams layout = new LayoutParams(0, 0);
        addView(surface, layout);
        surfaceListener = listener;
        surface.setOnTouchListener(new FilterTouchListener(this));

        animationView = new FilterAnimationView(context);
        LayoutParams layoutAnim = new LayoutParams(0, 0);
        this.addView(animationView, layoutAnim);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imagelayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        imagelayout.addRule(CENTER_IN_PARENT);
        this.addView(imageView, imagelayout);
    }

    /**
     * The fit flag is stored before the early return, so a later onSizeChanged or setImage retries
     * with the same value. Only the layout-param sizes are changed here; the posted LayoutRunnable
     * follows, and positions come from layoutChildren in onLayout.
     */
    public void updateLayout(boolean isFit) {
        fitPending = isFit;

        // Fails while the surface has no image size or this view has not been measured yet.
        if (!computeDisplayRect(isFit)) {
            return;
        }

        ViewGroup.LayoutParams layout = surface.getLayoutParams();
        layout.width = (int) displayRect.width();
        layout.height = (int) displayRect.height();

        ViewGroup.LayoutParams layoutAni = animationView.getLayoutParams();
        layoutAni.width = (int) displayRect.width();
        layoutAni.height = (int) displayRect.height();


        post(new LayoutRunnable(this));
    }

    /**
     * Nulling detector makes later setImage calls take the no-detector path, which clears marks
     * and eulerAngles. The surface field itself stays set.
     */
    public void release() {
        synchronized (this) {
            marks = null;

            if (detector != null) {
                detector.release();
                detector = null;
            }

            if (surface != null) {
                surface.clearMarks();
                surface.release();
            }
        }
    }

    public void setDetectStability(int st) {
        if (detector != null) {
            detector.setStability(st);
        }
    }

    public void setScaleToFit(boolean scaleFit) {
        scaleToFit = scaleFit;
    }

    public void setWaterMark(Watermark waterMark) {
        if (surface != null) {
            surface.setWaterMark(waterMark);
        }
    }

    @Override
    public void onDetect2D(float[][] marks, float[][] eulerAngles2D, float[][] extraMarks2D, float[][] extraMarks2d2) {
        this.marks = marks;
        this.eulerAngles = eulerAngles2D;
        this.extraMarks = extraMarks2D;
        this.extraMarks2 = extraMarks2d2;
    }

    @Override
    public void onDetect3D(float[][] marks3d, float[][] eulerAngles3D, float[][] translate, float[] imageScale) {

    }

    /**
     * The flag is set under the same lock the surface was given. The follow-up work is then posted
     * to the view's handler so that it runs on the UI thread.
     */
    @Override
    public void onSurfaceReady() {
        synchronized (frameLock) {
            rendering = true;
        }

        getHandler().post(new ReadyRunnable(this));
    }

    /**
     * The surface and overlay share exactly the same bounds, so overlay drawing lines up with the
     * rendered image.
     */
    protected void layoutChildren() {
        surface.layout((int) displayRect.left,
                (int) displayRect.top,
                (int) displayRect.right,
                (int) displayRect.bottom);

        animationView.layout((int) displayRect.left,
                (int) displayRect.top,
                (int) displayRect.right,
                (int) displayRect.bottom);

    }

    /**
     * Rendering is marked off under the lock before the surface pauses, so frame code synchronized
     * on frameLock sees the change first.
     */
    public void onPause() {
        synchronized (frameLock) {
            rendering = false;
        }

        if (surface != null) {
            surface.onPause();
        }
    }

    public void onResume() {
        if (surface != null) {
            surface.onResume();
        }
    }

    public void requestRender() {
        surface.requestRender();
    }

    public void stopRender() {
        surface.stopRender();
    }

    public float getAspect() {
        return surface.getAspect();
    }

    /**
     * The value comes from the surface's FacialShapeLevel.
     */
    public float getBeauty() {
        return surface.getFacialShapeLevel().getBeautyLevel();
    }

    public float getBlur() {
        return surface.getBlur();
    }

    public float getBrightness() {
        return surface.getBrightness();
    }

    public IEncodeInterface getEncoder() {
        if (surface != null) {
            return surface.encoder;
        }
        return null;
    }

    public RenderEngine getEngine() {
        if (surface != null) {
            return surface.getMainEngine();
        }
        return null;
    }

    /**
     * Returns 0 before initSurface has created the surface.
     */
    public float getEnlargeEyeStrength() {
        float data = 0.0f;
        if (surface != null) {
            data = surface.getEnlargeEyeStrength();
        }

        return data;
    }

    public RectF getFaceRect() {
        return surface.getFaceRect();
    }

    public FacialShapeLevel getFacialShapeStrength() {
        return surface.getFacialShapeLevel();
    }

    public Filter getFilter() {
        return surface.getFilter();
    }

    public float getFilterStrength() {
        return surface.getFilterStrength();
    }

    public RenderSurface getFilterSurface() {
        return surface;
    }

    public int getImageHeight() {
        return surface.getImageHeight();
    }

    public int getImageRotation() {
        return surface.getImageRotation();
    }

    public int getImageWidth() {
        return surface.getImageWidth();
    }

    // Whether the resource path is one of the bling filters
    public boolean isBlingFilter(String filterRs) {
        // The comparison is exact and case-sensitive, and a null argument throws
        // NullPointerException.
        if (filterRs.equals("filters/bling/Gold") || filterRs.equals("filters/bling/Multi")
                || filterRs.equals("filters/bling/Origin")) {
            return true;
        }

        return false;
    }

    public int getOutHeight() {
        return surface.getOutHeight();
    }

    public int getOutWidth() {
        return surface.getOutWidth();
    }

    public float[] getParticles() {
        return surface.getParticles();
    }

    public float getSlimFaceStrength() {
        float data = 0.0f;
        if (surface != null) {
            data = surface.getSlimFaceStrength();
        }

        return data;
    }

    /**
     * Returns an empty string, not null, when no surface exists yet.
     */
    public String getStickerDir() {
        if (surface != null) {
            return surface.getCurrStickerRs();
        }

        return "";
    }

    public float getVignette() {
        return surface.getVignette();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
        if (imageView != null) {
            imageView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(fitPending);
    }

    public void setAspect(float a) {
        surface.setAspect(a);
    }

    public void setBeauty(float b) {
        surface.setCPUBeauty(b);
        surface.requestRender();
    }

    public void setBlur(float b) {
        surface.setBlur(b);
        surface.requestRender();
    }

    public void setBrightness(float b) {
        surface.setBrightNess(b);
        surface.requestRender();
    }

    public void setColortemprature(float f) {
        if (surface != null) {
            surface.setColortemprature(f);
        }
    }

    public void setContrast(float f) {
        if (surface != null) {
            surface.setContrast(f);
        }
    }

    public void setCorection(int flag) {

    }

    /**
     * Nothing happens for a null uri. For "file" URIs the MIME type comes from the path's
     * extension; for other schemes it comes from the content resolver. The result replaces the
     * shared cached bitmap only when decoding produced a bitmap.
     */
    public void setCoverImage(Uri uri) {
        if (uri != null && uri.toString() != null) {
            Bitmap bmp;
            String mimeType = null;
            if (uri.toString().startsWith(ContentResolver.SCHEME_FILE)) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } else {
                mimeType = getContext().getContentResolver().getType(uri);
            }
            if ("image/jpeg".equalsIgnoreCase(mimeType)) {
                byte[] byteBuffer1 = CommonUtil.readBuffer(context, uri);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // JPEGs are decoded at a quarter of each side, so a 4000x3000 photo becomes about
                // 1000x750. The EXIF orientation is then applied from the same bytes.
                opt.inSampleSize = 4;
                bmp = BitmapFactory.decodeByteArray(byteBuffer1, 0, byteBuffer1.length, opt);
                int orientation = ExifUtil.getOrientation(byteBuffer1);
                if (bmp != null && orientation != 0) {
                    bmp = BitmapUtils.rotateBitmap(bmp, orientation);
                }
            } else {
                // Non-JPEG images go through BitmapUtils with 1024 as both size arguments.
                bmp = BitmapUtils.decodeUriRotated(uri, getContext(), 1024, 1024);
            }
            boolean saveRotate = isMirrored();
            Matrix matrix = new Matrix();
            // When mirrored, a -1 x-scale flips the copy horizontally so the cover matches the
            // mirrored preview; otherwise the matrix is an identity scale.
            matrix.postScale(saveRotate ? -1.0f : 1.0f, 1.0f);
            if (bmp != null) {
                cachedBitmap = new SoftReference<>(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false));
            }
        }
    }

    public void setDeviceRotation(int rotation) {
        LogUtil.logV("setDeviceRotation", "rotation:" + rotation);
        if (surface != null) {
            surface.setDeviceRotation(rotation);
        }
    }

    /**
     * Maps the preview rotation and a device angle to rotateDegree, with a separate table for the
     * mirrored and non-mirrored cases. For example, mirrored with rotation 90 and degrees 0 gives
     * ((0-90)%360+360)%360 = 270. Rotation values other than 0, 90, 180 or 270 leave rotateDegree
     * unchanged. The results go into static DetectUtils fields, which every view shares.
     */
    public void setDeviceRotation(int rotation, int degrees) {
        if (mirrored) {
            switch (rotation) {
                case 0:
                    rotateDegree = (360 - degrees) % 360;
                    break;
                case 90:
                    // Adding 360 before the second modulo keeps the result in 0..359 when degrees
                    // is smaller than the rotation, because Java's % can return a negative value.
                    rotateDegree = ((degrees - 90) % 360 + 360) % 360;
                    break;
                case 180:
                    rotateDegree = degrees;
                    break;
                case 270:
                    rotateDegree = ((degrees - 270) % 360 + 360) % 360;
                    break;
            }
        } else {
            switch (rotation) {
                case 0:
                    rotateDegree = (360 - degrees) % 360;
                    break;
                case 90:
                    rotateDegree = 180;
                    break;
                case 180:
                    rotateDegree = degrees;
                    break;
                case 270:
                    rotateDegree = 0;
                    break;
            }
        }


        DetectUtils.ROTATE_DEGREE = rotateDegree;
        DetectUtils.PREVIEW_DEGREE = rotation;

        LogUtil.logV("setDeviceRotation", "rotation:" + rotation);

        surface.setDeviceRotation(rotation);
    }

    public void setFaceRect(RectF r) {
        surface.setFaceRect(r);
    }

    public void setFacialShapeStrength(FacialShapeLevel s) {
        if (surface != null) {
            surface.setFacialShapeStrength(s);
        }
    }

    public void setFilter(Filter filter) {
        setFilter(filter, 0);
    }

    public void setFilterStrength(float s) {
        surface.setFilterStrength(s);
        surface.requestRender();
    }

    public void setFrameCaptureListener(RenderSurface.FrameCaptureListener listener) {
        if (surface != null) {
            surface.setFrameCaptureListener(listener);
        }
    }

    public void setGamma(float f) {
        if (surface != null) {
            surface.setGamma(f);
        }
    }

    public void setHighlight(float f) {
        if (surface != null) {
            surface.setHighlight(f);
        }
    }

    /**
     * Clearing the lowest bit makes both sides even, which the 2x2 chroma subsampling of NV21
     * requires. For example, a 101x75 bitmap becomes 100x74 with a buffer of 100*74*3/2 = 11100
     * bytes; the odd last column and row are dropped.
     */
    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth() & 0xFFFFFFFE;
        int height = bitmap.getHeight() & 0xFFFFFFFE;
        byte[] data = new byte[width * height * 3 / 2];
        ImageTransUtil.compressBitmapToNv21(bitmap, data);

        // NV21 rows are padded to a multiple of 4
        int alignedWidth = width;
        // A width of 102 becomes (102+3)/4*4 = 104, and the buffer is rebuilt at that stride. The
        // height is passed on unchanged.
        if (width % 4 != 0) {
            alignedWidth = (width + 3) / 4 * 4;
            data = YuvUtil.nv21Align4(data, width, height);
        }

        setImage(data, alignedWidth, height);
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * The surface loads the bytes asynchronously, so the relayout uses whatever image size the
     * surface reports at that moment.
     */
    public void setImage(byte[] data) {
        surface.setImageAsync(data);
        updateLayout(fitPending);
        surface.requestRender();
    }

    public void setImage(byte[] data, int width, int height) {
        // The layout is recomputed only when the frame size changes, not on every frame.
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            updateLayout(fitPending);
        }

        if (detector == null) {
            marks = null;
            eulerAngles = null;
        } else {
            if (!editor) {
                // Converts the stored display rotation to the detector's direction. For example, a
                // ROTATE_DEGREE of 270 gives (360-270)%360 = 90.
                int rotation = (360 - DetectUtils.ROTATE_DEGREE) % 360;

                // Detection runs synchronously on the caller's thread before the frame is handed
                // to the surface. marks66, marks3D, translate and imageScale are refreshed only on
                // this path; otherwise they keep their previous values.
                detector.detectFrame(data, width, height, mirrored, rotation);
                marks = detector.getMarks();
                eulerAngles = detector.getEulerAngles();
                marks66 = detector.get66Marks();
                marks3D = detector.get3DMarks();
                translate = detector.getTranslate();
                imageScale = detector.getImageScale();
            }
        }

        if (surface != null) {
            surface.setImage(data, width, height, marks,
                    eulerAngles, marks66, marks3D, translate, imageScale);
        }
    }

    public void setImageMarks(int w, int h, float[][] marks, float[][] ears
            , float[][] eulerAngles, float[][] marks66, float[][] marks3D, float[] imageScale
            , int mirror) {
        if (surface != null) {
            surface.setImageMarks(w, h, marks, ears, eulerAngles, marks66, marks3D, imageScale
                    , mirror);
        }
    }

    public void setInitEnableEffect(boolean mInitEnableEffect) {
        surface.setInitEnableEffect(mInitEnableEffect);
        surface.requestRender();
    }

    public void setIsPreviewMirror(boolean is) {
        if (surface != null) {
            surface.setIsPreviewMirror(is);
        }
    }

    public void setModified(boolean modified) {
        surface.setModified(modified);
    }

    public void setOnImageLayoutDoneListener(
            OnImageLayoutDoneListener listener) {
        imageLayoutListener = listener;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        if (surface != null) {
            surface.setOnRecorderErrorListener(listener);
        }
    }

    public void setOpenEffect(boolean enable) {
        openEffect = enable;
        surface.setOpenEffect(enable);
    }

    public void setParticles(float[] pd) {
        surface.setParticles(pd);
        surface.requestRender();
    }

    public void setPicRotate(int r) {
        if (surface != null) {
            surface.setPicRotate(r);
        }
    }

    public void setPreviewDisplayRectDoneListener(OnPreviewDisplayRectDoneListener listener) {
        previewRectListener = listener;
    }

    public void setPreviewSize(int w, int h) {
        if (surface != null) {
            surface.setPreviewSize(w, h);
        }
    }

    public void setRotate(float r) {
        if (surface != null) {
            surface.setRotate(r);
        }
    }

    public void setSaturation(float f) {
        if (surface != null) {
            surface.setSaturation(f);
        }
    }

    public void setScale(float scale) {
        if (surface != null) {
            surface.setScale(scale);
        }
    }

    public void setShadow(float r) {
        if (surface != null) {
            surface.setShadow(r);
        }
    }

    public void setSharpness(float f) {
        if (surface != null) {
            surface.setSharpness(f);
        }
    }

    public void setSticker(String key, StickerBundle stickerBundle) {
        if (surface != null) {
            surface.setSticker(key, stickerBundle);
        }
    }

    public void setStickerSaveInfo(StickerSaveInfo sticker) {
        if (surface != null) {
            surface.setStickerSaveInfo(sticker);
        }
    }

    public void setSurfaceListener(SurfaceListener l) {
        surfaceListener = l;
    }

    /**
     * mirrored is updated even when there is no surface. Later calls to setDeviceRotation,
     * setCoverImage and setImage use the new value.
     */
    public void setSurfaceRotation(int rotation
            , boolean mirror, boolean isUseSrcMarks) {
        if (surface != null) {
            surface.setRotation(rotation, mirror, isUseSrcMarks);
        }

        mirrored = mirror;
        surface.requestRender();
    }

    public void setTexture(Bitmap bitmap, float w) {
        if (surface != null) {
            surface.setTexture(bitmap, w);
        }
    }

    public void setTranslate(float x, float y) {
        if (surface != null) {
            surface.setTranslate(x, y);
        }
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        if (surface != null) {
            surface.setVideoRecorderCallBack(callBack);
        }
    }

    public void setVignette(float v) {
        surface.setVignette(v);
        surface.requestRender();
    }

    public void setWhite(float w) {
        if (surface != null) {
            surface.setWhiteStrength(w);
        }
    }

    public void setFilter(Filter filter, int mode) {
        surface.setFilter(filter, mode);
        surface.requestRender();
    }

    public void setWhiteblance(float f) {
        if (surface != null) {
            surface.setWhiteblance(f);
        }
    }

    public void setBlur(Bitmap bmp, float progress) {
        if (surface != null) {
            surface.setBlur(bmp, progress);
        }
    }


    /**
     * Returns false and leaves displayRect untouched while the image or this view has a zero side.
     * Otherwise it fits the image rect inside the view with CENTER scaling. For example, a 600x800
     * image in a 1080x1920 view scales by min(1.8, 2.4) = 1.8 to 1080x1440, giving the rect (0,
     * 240, 1080, 1680).
     */
    protected boolean computeDisplayRect(boolean isFit) {
        int ih = surface.getImageHeight();
        int iw = surface.getImageWidth();
        if (ih == 0 || iw == 0) {
            return false;
        }

        int eh = getHeight();
        int ew = getWidth();

        if (eh == 0 || ew == 0) {
            return false;
        }

        //还原原来的显示区域
        if (surface.getAspect() != 0.75f) {
            if (CommonUtil.is169Ratio(surface.getAspect())) {
                //16:9 满屏  且短边算还原
                if (iw >= ih) {
                    ih = (int) (iw * CommonUtil.getScreenRatio(context));
                } else {
                    iw = (int) (ih * CommonUtil.getScreenRatio(context));
                }
            } else {
                if (iw >= ih) {
                    ih = (int) (iw * surface.getAspect());
                } else {
                    iw = (int) (ih * surface.getAspect());
                }
            }
        }


        // At 90 or 270 degrees the displayed image is turned, so its width and height swap before
        // fitting.
        if (surface.getImageRotation() % 180 != 0) {
            int tmp = ih;
            ih = iw;
            iw = tmp;
        }

        displayRect = new RectF(0, 0, iw, ih);

        RectF another = new RectF(0, 0, ew, eh);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(displayRect, another,
                Matrix.ScaleToFit.CENTER);
        matrix.mapRect(displayRect);

        // The listener receives this view's full bounds, not the fitted display rect.
        if (previewRectListener != null) {
            previewRectListener.onDisplayRectDone(another);
        }

        return true;
    }

    public interface SurfaceListener {
        void onRenderStart();
    }

    public interface OnImageLayoutDoneListener {
        void onLayoutDone(RectF rect);
    }

    /**
     * Called from computeDisplayRect after each successful fit, with this view's bounds as the
     * argument.
     */
    public interface OnPreviewDisplayRectDoneListener {
        void onDisplayRectDone(RectF bounds);
    }
}
