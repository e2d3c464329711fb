/*
 * Renders a still Bitmap through a ParamRenderer on a GL surface, drawing only on request.
 * setImage stores the bitmap and deletes any old texture on the GL thread; onDrawFrame then
 * uploads the bitmap lazily and passes it and its sizes to the engine before preparing, updating
 * effects and drawing. Effect changes are queued on the GL thread followed by refresh, with timed
 * continuous rendering for animated masks. onPause queues GL teardown as a PendingTask, and
 * releaseEngine waits for that task before destroying the engine.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.effect.ParamRenderer;
import com.cydelor.render.task.PendingTask;
import com.cydelor.render.texture.GlTextureUtils;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EditSurfaceView extends RenderSurfaceBase<ParamRenderer> {

    private static final String TAG = "EditSurface";
    /**
     * onDrawFrame uploads the bitmap whenever textureId equals this value.
     */
    private static int NO_TEXTURE = GlTextureUtils.NO_TEXTURE_ID;

    protected int imageWidth, imageHeight;
    protected int previewWidth, previewHeight;
    protected int contentWidth, contentHeight;
    /**
     * Teardown queued by the latest onPause, kept so releaseEngine can wait on it.
     */
    protected PendingTask<Boolean> pendingTask;

    private int textureId = NO_TEXTURE;
    /**
     * Kept so the texture can be uploaded again after onPause or setImage deletes it.
     */
    private Bitmap image;

    EditSurfaceView(Context context) {
        super(context, false, 0);
    }

    @Override
    public ParamRenderer createRenderEngine(Context context, NativePlayer player) {
        return new ParamRenderer(context, player);
    }

    @Override
    protected void initRenderer() {
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        // All three sizes start at the bitmap size; the preview size is later replaced by the
        // engine output size.
        contentWidth = imageWidth = previewWidth = image.getWidth();
        contentHeight = imageHeight = previewHeight = image.getHeight();
        effectController.setResolution(imageWidth, imageHeight);

        LogUtils.info(TAG, "setImage w " + imageWidth + " h " + imageHeight);

        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Resetting to NO_TEXTURE makes the next draw upload the new bitmap.
                if (textureId != NO_TEXTURE) {
                    GlTextureUtils.deleteTexture(textureId);
                    textureId = NO_TEXTURE;
                }

                refresh();
            }
        });
    }

    public void setRenderFlag(int flag, boolean enable) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Applied on the GL thread so effect state changes only between frames.
                effectController.setRenderFlag(flag, enable);
                refresh();
            }
        });
    }

    @Override
    public void showMaskMotion(int flag, boolean anim, int animType, float duration) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                effectController.showMaskMotion(flag, anim, animType, duration);

                // Without anim the effect gets a single refresh. With it, frames render
                // continuously for duration milliseconds (300.7f gives 300), then one last refresh
                // back in WHEN_DIRTY mode.
                if (!anim) {
                    refresh();
                } else {
                    // Continuous mode keeps drawing without refresh calls while the animation
                    // runs.
                    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // postDelayed runs its callback on the UI thread, so the switch back
                            // is queued onto the GL thread.
                            runOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                                    refresh();
                                }
                            });
                        }
                    }, (long) duration);
                }
            }
        });
    }

    @Override
    public void onPause() {
        LogUtils.info(TAG, "onPause");

        if (pendingTask != null) {
            // An earlier tracked teardown is cancelled and replaced, so releaseEngine waits only
            // on the latest.
            pendingTask.getTask().cancel(false);
            pendingTask = null;
        }
        pendingTask = new PendingTask<Boolean>() {
            @Override
            public Boolean execute() {
                surfaceCreated = false;

                LogUtils.info(TAG, "onPause glthread");
                // The bitmap stays in image, so the first draw after resume uploads it again.
                GlTextureUtils.deleteTexture(textureId);
                textureId = NO_TEXTURE;

                effectController.release();
                engine.releaseGl();
                return true;
            }
        };

        runOnGlThread(pendingTask.getTask());
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.info(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Lazy upload on the first draw after setImage or resume, with the content size applied
        // alongside.
        if (textureId == NO_TEXTURE && image != null) {
            textureId = GlTextureUtils.loadBitmapTexture(image);
            engine.setImageTexture(textureId, imageWidth, imageHeight);
            engine.setContentSize(contentWidth, contentHeight);
        }
        engine.prepareFrame();
        effectController.update();
        engine.drawFrame();
        int[] sizes = engine.getOutputSize();
        if (sizes != null) {
            previewWidth = sizes[0];
            previewHeight = sizes[1];

            onPreviewSizeChanged(sizes[0], sizes[1]);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtils.debug(TAG, "onSurfaceCreated");

        // No texture is created here; the image upload waits for onDrawFrame.
        effectController.init();

        engine.setBgColor(renderBgColor);
        engine.initGl();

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
        LogUtils.debug(TAG, "onSurfaceChanged w " + width + " h " + height);

        surfaceWidth = width;
        surfaceHeight = height;
        engine.setSurfaceViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void setContentSize(int w, int h) {
        super.setContentSize(w, h);
        contentWidth = w;
        contentHeight = h;
    }

    @Override
    public void releaseEngine() {
        super.releaseEngine();

        LogUtils.info(TAG, "onDestroy");

        if (pendingTask != null) {
            // Waits, for at most 2000 ms, for the GL teardown queued by onPause before destroying
            // the engine.
            pendingTask.waitFor(2000, TimeUnit.MILLISECONDS);
        }

        engine.destroy();
        textureId = NO_TEXTURE;
        surfaceCreated = false;
    }

    public boolean isSupported(int effectId) {
        return !effectController.isUnsupported(effectId);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
