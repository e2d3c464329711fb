/*
 * Wraps a BlurEngine in a GL render surface. Setters store the blur settings (enabled flag,
 * radius, mask bitmap) in fields and call refresh, and onDrawFrame copies all of them into the
 * engine before each process and draw. The engine is created lazily in onSurfaceCreated, which
 * also hands it any bitmap stored earlier, so setImage may come before the surface exists. Image
 * loading, pausing and synchronous loading go through queueTask with task objects.
 */
package com.cydelor.advanceditor.filter.blur.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.lanrovo.render.engine.view.RenderSurface;

import com.render.blur.engine.core.BlurEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BlurSurface extends RenderSurface {
    /**
     * Null until onSurfaceCreated, and onDrawFrame draws nothing while it is null.
     */
    BlurEngine blurEngine;
    private Bitmap maskBitmap2 = null;

    private boolean openBlur = false;

    private float blurRadius = 10;

    public BlurSurface(Context context) {
        super(context);
    }

    public BlurSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurEngine getBlurEngine() {
        return blurEngine;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        if (blurEngine == null) {
            return;
        }
        // Settings are pushed on every frame rather than in the setters, so a change from
        // setBlurRadius, setMaskBmp or setOpenBlur takes effect at the next frame after refresh.
        blurEngine.setViewSize(getWidth(), getHeight());
        blurEngine.setBlurEnabled(openBlur);
        blurEngine.setBlurRadius(blurRadius);
        blurEngine.setMaskBitmap(maskBitmap2);
        blurEngine.process();
        // The viewport is set between process and draw so that draw covers the full view size.
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        blurEngine.draw();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Returns early when the engine already exists, so a later call keeps the same engine and
        // its state.
        if (blurEngine != null) {
            return;
        }
        blurEngine = new BlurEngine(getContext());
        // A bitmap given to setImage before the engine existed is applied here, because setImage
        // stores originalBitmap before queuing its task.
        if (originalBitmap != null) {
            blurEngine.setImage(originalBitmap);
        }
        refresh();
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
        refresh();
    }

    public void setImage(Bitmap bitmap) {
        originalBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        queueTask(
                new BlurSetBitmapTask(
                        this,
                        bitmap));
    }

    public void setMaskBmp(Bitmap maskBitmap) {
        maskBitmap2 = maskBitmap;
        refresh();
    }

    public void setOpenBlur(boolean openBlur1) {
        openBlur = openBlur1;
        refresh();
    }

    @Override
    public void pauseRender() {
        queueTask(
                new BlurPauseTask(
                        this));
        super.pauseRender();
    }

    @Override
    public void resumeRender() {
        super.resumeRender();
    }

    public void setImageSync(final Bitmap bitmap) {
        // wait until the render thread has taken the image
        try {
            // Holding frameLock while queuing and then waiting means a notify on frameLock from
            // the task cannot come before wait starts, since the notifier must own the same lock;
            // wait releases it meanwhile.
            synchronized (frameLock) {
                queueTask(
                        new BlurSyncImageTask(
                                this,
                                bitmap));
                frameLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared after the wait even when it was interrupted, because the exception is only
        // printed.
        modified = false;
    }
}
