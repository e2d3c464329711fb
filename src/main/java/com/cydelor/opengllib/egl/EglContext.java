package com.cydelor.opengllib.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.cydelor.common.utils.LogUtils;

/**
 * An EGL14 context (GLES 2 or 3) with one surface: a window surface for a Surface or
 * SurfaceTexture, or a pbuffer of the given size when none is given.
 */
public class EglContext {

    private static final String TAG = "EglContext";
    /**
     * Asks for a config whose surfaces can feed a MediaCodec input Surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final int version;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private EGLConfig config;

    protected EglContext(int version) {
        this.version = version;
    }

    public static EglContext create(int version) {
        return new EglContext(version);
    }

    /**
     * Returns false if there is no display, config or context. The display may already be
     * initialized when a later step fails; release still terminates it.
     */
    public boolean initialize() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] versions = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, versions, 0, versions, 1)) {
            LogUtils.error(TAG, "eglInitialize failed");
            return false;
        }
        // Versions below 3 use the ES2 bit; 3 and above use 0x40.
        int renderable = version >= 3 ? 0x40 : EGL14.EGL_OPENGL_ES2_BIT;
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderable, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        // Only the first matching config is kept. A count of 0 means no config has RGBA8888
        // together with the recordable flag.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            LogUtils.error(TAG, "eglChooseConfig failed");
            return false;
        }
        config = configs[0];
        // The same version number goes to the context, e.g. 2 or 3.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        return isValid();
    }

    /**
     * target is a Surface or SurfaceTexture; null gives a width x height pbuffer.
     */
    public boolean createSurface(int width, int height, Object target) {
        // A surface needs the display and config from initialize.
        if (!isValid()) {
            return false;
        }
        // Any earlier surface is destroyed first, so the context holds one surface at a time. If
        // it was current, call makeCurrent again to bind the new one.
        releaseSurface();
        if (target != null) {
            // Android's EGL14 accepts a Surface, SurfaceTexture, SurfaceView or SurfaceHolder here
            // and throws IllegalArgumentException for anything else.
            surface = EGL14.eglCreateWindowSurface(display, config, target, new int[]{EGL14.EGL_NONE}, 0);
        } else {
            int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
            surface = EGL14.eglCreatePbufferSurface(display, config, attributes, 0);
        }
        // On failure the old surface is already gone and none replaces it.
        return surface != null && surface != EGL14.EGL_NO_SURFACE;
    }

    public boolean makeCurrent() {
        // A context is current on one thread at a time; call this on the thread that will issue GL
        // calls.
        return isValid() && EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /**
     * Unbinds whatever is current on this thread; the context itself stays alive.
     */
    public void releaseCurrent() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    public boolean swapBuffers() {
        // The swap is visible only on a window surface; on a pbuffer it has no visible effect.
        return isValid() && EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * Checks the context only; a valid context may still have no surface.
     */
    public boolean isValid() {
        return context != null && context != EGL14.EGL_NO_CONTEXT;
    }

    private void releaseSurface() {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
        surface = EGL14.EGL_NO_SURFACE;
    }

    public void release() {
        // Unbinding first lets the surface and context be destroyed now rather than deferred while
        // they are still current.
        if (display != EGL14.EGL_NO_DISPLAY) {
            releaseCurrent();
            releaseSurface();
            if (isValid()) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
        // Reset even when nothing was created, so a second release does nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
