/*
 * Drives a GL surface that renders camera preview through a CamRenderEngine, taking frames either
 * as an OES texture fed by a SurfaceTexture or as YUV byte buffers. GL callbacks create the OES
 * texture, attach the SurfaceTexture, initialise the effect controller and engine, and wake
 * threads blocked on surfaceLock; onPause queues the matching teardown on the GL thread before the
 * base pause. Drawing happens only on request: texture frames trigger refresh through the
 * frame-available listener, while YUV frames are stored in frameData on the GL thread before a
 * refresh. Each draw latches the input, updates effects, processes and draws through the engine,
 * then publishes the output texture and its size.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.SrcType;
import com.cydelor.render.effect.CamRenderEngine;
import com.cydelor.render.param.FaceInfoParam;
import com.cydelor.render.param.YuvFrameData;
import com.cydelor.render.texture.GlTextureUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview surface
 */
class CameraSurfaceView extends RenderSurfaceBase<CamRenderEngine> {

    private static final String TAG = "CamSurface";

    /**
     * Size of incoming camera frames, set by updateYuvFrame and setCameraSize; in buffer mode a
     * stored frame of any other size is not drawn.
     */
    protected int cameraWidth, cameraHeight;
    /**
     * Output size last reported by engine.getOutputSize, passed along with each
     * notifyTextureUpdate.
     */
    protected int previewWidth, previewHeight;
    /**
     * Kept so onDrawFrame can re-apply the content size on the GL thread when
     * needsContentSizeUpdate is set.
     */
    protected int contentWidth, contentHeight;
    // 数据输入方式，buffer/texture(surfaceTexture)
    private boolean isTextureInput = true;
    /**
     * OES texture created in onSurfaceCreated; 0 means none, which attach and update treat as not
     * ready.
     */
    private int textureId;
    private SurfaceTexture surfaceTexture;

    private boolean needsContentSizeUpdate = false;
    /**
     * When false, onDrawFrame stops after the fps bookkeeping and touches neither input nor
     * engine.
     */
    private boolean isRendering = true;
    private Object frameLock = new Object();
    /**
     * Written only inside runOnGlThread, so the draw reads it on the same thread; the last buffer
     * stays and is redrawn by later refreshes.
     */
    private YuvFrameData frameData;

    // frame rate
    private long frameCount = 0;
    /**
     * With frameCount this gives the average fps since the first draw, e.g. 300 frames over 10000
     * ms logs 30.
     */
    private long firstFrameTime = 0;

    // performance log
    private long totalDrawTime = 0;
    /**
     * In perf mode these sum per-frame cost and are averaged and reset every 30 frames.
     */
    private long perfFrameCount = 0;

    CameraSurfaceView(Context context, boolean useGles3, int srcType) {
        super(context, useGles3, srcType);
        // srcType 2 selects texture input; any other value selects buffer input.
        isTextureInput = this.srcType == 2;
        frameData = new YuvFrameData();
    }

    @Override
    protected void initRenderer() {
        setRenderer(this);
        // Frames are drawn only when refresh is called, by the frame-available listener,
        // updateYuvFrame, setInputType or surface creation.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // 先在 OpenGL 线程执行
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Queued ahead of super.onPause so deletion runs on the GL thread that owns these
                // objects; surfaceCreated is cleared first.
                surfaceCreated = false;
                if (isTextureInput) {
                    // Detaching also releases and drops the SurfaceTexture, so texture input needs
                    // a new one from setSurfaceTexture after resume.
                    detachSurfaceTexture();

                    GlTextureUtils.deleteTexture(textureId);
                    textureId = 0;
                }

                effectController.release();
                engine.releaseGl();
            }
        });
        super.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtils.debug(TAG, "onSurfaceCreated");

        isRendering = true;

        // Created before attaching because attachSurfaceTexture does nothing while textureId is 0;
        // a SurfaceTexture set before this point is attached here.
        textureId = GlTextureUtils.createOesTexture();
        attachSurfaceTexture();

        effectController.init();
        engine.initGl();
        // The OES texture is registered as engine input in both input modes.
        setPlayerTexture(textureId, true);
        engine.setBgColor(renderBgColor);

        // wake threads waiting for the surface
        synchronized (surfaceLock) {
            surfaceCreated = true;
            surfaceLock.notifyAll();
        }

        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.onCreated();
        }

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GLES20.GL_BLEND);

        refresh();    // render the first frame
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtils.debug(TAG, "onSurfaceChanged w: " + width + " h: " + height);

        surfaceWidth = width;
        surfaceHeight = height;
        engine.setSurfaceViewport(0, 0, width, height);
    }

    @Override
    public void setFaceInfo(FaceInfoParam faceInfo) {
        super.setFaceInfo(faceInfo);
    }

    @Override
    public void setContentSize(int w, int h) {
        super.setContentSize(w, h);
        contentWidth = w;
        contentHeight = h;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // fps count
        frameCount++;
        if (firstFrameTime <= 0) {
            firstFrameTime = System.currentTimeMillis();
        }

        // performance log
        if (perfLogEnabled) {
            // glFinish makes pending GL work complete, so the timing below covers this frame's GPU
            // work too.
            GLES20.glFinish();
            if (perfFrameCount == 0) {
                LogUtils.debug(TAG, "performance-log onDrawFrame start");
            }
            perfFrameCount++;
        }

        long perfStartTime = System.currentTimeMillis();
        // On the first frame the elapsed time can be 0 ms, in which case the float division logs
        // Infinity.
        LogUtils.info(TAG, "预览帧率=" + (frameCount * 1000f / (System.currentTimeMillis() - firstFrameTime)));

        if (!isRendering) {
            return;
        }

        long prevTime = System.currentTimeMillis();
        if (isTextureInput) {   // Texture input
            updateSurfaceTexture();

            LogUtils.debug(TAG, "updateSurfaceTexture takes time=" + (System.currentTimeMillis() - prevTime));
        } else {  // YUV input
            if (frameData.data != null) {
                // A buffer whose size differs from cameraWidth/cameraHeight makes the draw return
                // before clearing, so the surface keeps its previous contents.
                if (cameraWidth != frameData.width || cameraHeight != frameData.height) {
                    return;
                }
                engine.setCameraData(frameData.data, frameData.width, frameData.height, frameData.rotation, frameData.mirror);

                LogUtils.debug(TAG, "setCameraData takes time=" + (System.currentTimeMillis() - prevTime));
            }
        }
        // Uses the SurfaceTexture timestamp in texture mode and 0 in buffer mode.
        setFrameTime(getSurfaceTimestamp());

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (needsContentSizeUpdate) {
            needsContentSizeUpdate = false;
            setContentSize(contentWidth, contentHeight);
        }

        effectController.update();

        System.currentTimeMillis();
        // The returned texture id is the processed output that notifyTextureUpdate publishes
        // below.
        int texId = engine.processFrame();

        engine.drawFrame();
        int[] sizes = engine.getOutputSize();
        // A null result leaves the previous preview size in place.
        if (sizes != null) {
            previewWidth = sizes[0];
            previewHeight = sizes[1];

            onPreviewSizeChanged(sizes[0], sizes[1]);
        }

        notifyTextureUpdate(texId, previewWidth, previewHeight);

        // performance log
        if (perfLogEnabled) {
            GLES20.glFinish();
            long drawTime = System.currentTimeMillis() - perfStartTime;
            totalDrawTime += drawTime;
            if (perfFrameCount >= 30) {
                // Average over the window, e.g. 30 frames totalling 450 ms logs 15.
                long avgTime = totalDrawTime / perfFrameCount;
                LogUtils.debug(TAG, "performance-log onDrawFrame end , cost = " + avgTime);

                totalDrawTime = perfFrameCount = 0;
            }
        } else {
            LogUtils.debug(TAG, "onDraw takes time=" + (System.currentTimeMillis() - perfStartTime));
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public CamRenderEngine createRenderEngine(Context context, NativePlayer player) {
        return new CamRenderEngine(context, player);
    }

    @Override
    public void releaseEngine() {
        super.releaseEngine();

        // The engine is destroyed after the base release, and surfaceCreated is cleared so waiters
        // do not treat the surface as ready.
        engine.destroy();
        surfaceCreated = false;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // A null argument keeps any current SurfaceTexture.
        if (surfaceTexture == null) {
            return;
        }

        LogUtils.debug(TAG, "setSurfaceTexture");

        this.surfaceTexture = surfaceTexture;
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // In buffer mode new texture frames do not request a draw.
                if (isTextureInput) {
                    LogUtils.verbose(TAG, "refresh: texture");

                    refresh();
                }
            }
        });

        // attachToGLContext needs the GL thread's context; if textureId is still 0 this is skipped
        // and onSurfaceCreated attaches instead.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                attachSurfaceTexture();
            }
        });
    }

    private void setPlayerTexture(int texId, boolean isOES) {
        engine.setInputTexture(texId, isOES);
    }

    private void attachSurfaceTexture() {
        if (surfaceTexture != null && textureId != 0) {
            try {
                LogUtils.debug(TAG, "attachSurfaceTexture");
                surfaceTexture.attachToGLContext(textureId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void detachSurfaceTexture() {
        if (surfaceTexture != null) {
            try {
                LogUtils.debug(TAG, "detachSurfaceTexture");
                // Detach precedes release, and the field is nulled so later attach, update and
                // timestamp calls skip it.
                surfaceTexture.detachFromGLContext();
                surfaceTexture.release();
                surfaceTexture = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 只有 Texture 输入时有效
    private void updateSurfaceTexture() {
        // Tests srcType directly; setInputType keeps srcType and isTextureInput in step.
        if (srcType == 2 && surfaceTexture != null && textureId != 0) {
            try {
                LogUtils.debug(TAG, "updateSurfaceTexture");
                // Latches the newest camera frame into the OES texture; it must run on the GL
                // thread owning textureId.
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateYuvFrame(final byte[] data, final int width, final int height,
                        final int rotation, final boolean mirror) {
        if (isTextureInput) {
            return;
        }

        LogUtils.verbose(TAG, "refresh: yuv w " + width + " h " + height);

        // Set at once on the caller thread while frameData changes later on the GL thread; a draw
        // in between sees the sizes differ and skips that frame.
        cameraWidth = width;
        cameraHeight = height;

        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // buffer输入支持
                frameData.data = data;
                frameData.width = width;
                frameData.height = height;
                frameData.rotation = rotation;
                frameData.mirror = mirror;

                // Effect resolution follows each buffer's size.
                effectController.setResolution(width, height);
                if (frameLock != null) {
                    synchronized (frameLock) {
                        refresh();
                    }
                } else {
                    refresh();
                }
            }
        });
    }

    public void setCameraSize(int w, int h) {
        cameraWidth = w;
        cameraHeight = h;
        LogUtils.verbose(TAG, "performance-log setCameraSize:  w " + w + " h " + h);
        engine.setCameraSize(w, h);
        effectController.setResolution(w, h);
    }

    public void setInputType(SrcType inputType) {
        // Choosing the current type does nothing, with no refresh.
        if (inputType.type() == srcType) {
            return;
        }

        Log.e(TAG, "inputType changed: " + inputType);

        srcType = inputType.type();
        isTextureInput = (srcType == 2);
        engine.setSrcType(srcType);

        refresh();    // draw now
    }

    public void setPlayerFlag(int key, boolean flag) {
        engine.setFlag(key, flag);
    }

    public void setViewport(int[] viewport) {
        engine.setViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    public long getSurfaceTimestamp() {
        // Non-zero only in texture mode with a SurfaceTexture present.
        return isTextureInput && surfaceTexture != null ? surfaceTexture.getTimestamp() : 0;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
