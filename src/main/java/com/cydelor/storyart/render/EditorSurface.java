/*
 * Editor-specific render surface: it builds an EditorRenderEngine, reports each new engine to an
 * optional listener, and picks its EGL config through EditorEglConfigChooser. Every frame is first
 * cleared to opaque white, and the engine draws on top only after setDrawFrameEnable(true).
 * saveImage blocks its caller twice: first until the surface exists, then until a SaveImageTask
 * posted to the render thread notifies frameLock.
 */
package com.cydelor.storyart.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;

import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.view.RenderSurface;
import com.cydelor.mediabridgelib.util.LogUtil;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EditorSurface extends RenderSurface  {
    private OnEngineCreateListener engineCreateListener;

    private boolean drawFrameEnabled = false;

    int eglClientVersion;

    public EditorSurface(Context context, AttributeSet attrs) {
        // The base class receives the application context, not the context that was passed in.
        super(context.getApplicationContext(), attrs);
    }

    public EditorSurface(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    public RenderEngine createEngine() {
        EditorRenderEngine editorRenderEngine = new EditorRenderEngine(
                getContext(), componentTypes, componentsAvailable);
        // The listener runs synchronously with the new engine, before createEngine returns it.
        if (engineCreateListener != null) {
            engineCreateListener.onEngineCreated(editorRenderEngine);
        }
        return editorRenderEngine;
    }

    @Override
    protected void setConfigChooser() {
        setEGLConfigChooser(new EditorEglConfigChooser(this));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        LogUtil.logE("EditorSurface", "mDrawFrameEnable " + drawFrameEnabled);
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Off by default, so until it is enabled the surface shows only the white clear.
        if (drawFrameEnabled) {
            super.onDrawFrame(gl);
        }
    }

    @Override
    public void requestRender() {
        LogUtil.logE("EditorSurface", "requestRender");
        super.requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        LogUtil.logE("EditorSurface", "onSurfaceCreated " + this.toString());
    }

    /**
     * Overridden with an empty body so the base class's handling of texture updates does not run.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setDrawFrameEnable(boolean enable) {
        drawFrameEnabled = enable;
    }

    @Override
    public void setEGLContextClientVersion(int version) {
        super.setEGLContextClientVersion(version);
        eglClientVersion = version;
    }

    @Override
    public void setImageAsTexture(Bitmap bitmap) {
        // The source size is recorded before the base class uploads the texture.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        super.setImageAsTexture(bitmap);
    }

    public interface OnEngineCreateListener {

        void onEngineCreated(RenderEngine engine);
    }

    public void setOnEngineCreateListener(OnEngineCreateListener listener) {
        engineCreateListener = listener;
    }

    /**
     * Blocks the calling thread, so it must not run on the render thread, because the task it
     * waits for is queued to that thread. If interrupted at either wait, it prints the stack trace
     * and carries on.
     */
    public void saveImage(List<ComponentType> componentTypes, Bitmap srcImage,
                          Bitmap resultImage) {
        // 等待surface创建完成
        synchronized (surfaceLock) {
            if (!surfaceCreated) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        SaveImageTask saveTask = new SaveImageTask(this, srcImage,
             componentTypes, resultImage);

        Log.e("EditSurface", "saveImage 1111111");
        // 等待结果: posted under the lock, so the task's notify can't come before the wait
        try {
            synchronized (frameLock) {
                postToRenderThread(saveTask);
                frameLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // modified is reset once the wait ends, including after an interruption.
        modified = false;
    }
}
