// Stand-in for the render engine's GLTextureView (a TextureView clone of GLSurfaceView), which is
// the maker's GL library and not in the tree. GL is the host's: this plain stand-in creates no EGL
// context and draws nothing. One HandlerThread plays the GL thread: it runs queued events in
// order, calls onSurfaceCreated/onSurfaceChanged once the view has a size (a JVM test never gets
// a SurfaceTexture) and onDrawFrame on each requestRender, with a GL10 whose calls do nothing.
package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    private static final GL10 NO_OP_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                Class<?> t = method.getReturnType();
                if (t == boolean.class) return false;
                if (t == int.class) return 0;
                if (t == float.class) return 0f;
                return null;
            });

    private final Handler glHandler;
    private Renderer renderer;
    private volatile boolean created;
    private volatile boolean paused;
    private int surfaceWidth;
    private int surfaceHeight;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HandlerThread thread = new HandlerThread("GLThread");
        thread.start();
        glHandler = new Handler(thread.getLooper());
        setSurfaceTextureListener(this);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int mode) {
    }

    public void setEGLContextClientVersion(int version) {
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
    }

    public void queueEvent(Runnable r) {
        glHandler.post(r);
    }

    public void queueTask(Runnable r) {
        glHandler.post(r);
    }

    public void postRunnable(Runnable r) {
        glHandler.post(r);
    }

    public void postToRenderThread(Runnable r) {
        glHandler.post(r);
    }

    public void requestRender() {
        glHandler.post(() -> {
            if (created && !paused && renderer != null) {
                renderer.onDrawFrame(NO_OP_GL);
            }
        });
    }

    public void refresh() {
        requestRender();
    }

    public void stopRender() {
        paused = true;
    }

    public void pauseRender() {
        paused = true;
    }

    public void resumeRender() {
        paused = false;
        requestRender();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    private void startSurface(final int width, final int height) {
        if (width == 0 || height == 0) {
            return;
        }
        glHandler.post(() -> {
            if (renderer == null) {
                return;
            }
            if (!created) {
                created = true;
                renderer.onSurfaceCreated(NO_OP_GL, null);
            }
            if (width != surfaceWidth || height != surfaceHeight) {
                surfaceWidth = width;
                surfaceHeight = height;
                renderer.onSurfaceChanged(NO_OP_GL, width, height);
            }
        });
        requestRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isAttachedToWindow()) {
            startSurface(w, h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSurface(getWidth(), getHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startSurface(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        startSurface(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
