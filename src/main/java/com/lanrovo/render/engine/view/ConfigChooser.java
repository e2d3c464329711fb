package com.lanrovo.render.engine.view;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/** Picks an RGBA8888 config without depth, for ES 2 or ES 3. */
class ConfigChooser implements GLTextureView.EGLConfigChooser {
    /**
     * EGL10 does not define these renderable-type bits, so they are declared here.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;
    private final RenderSurface rs;

    ConfigChooser(RenderSurface rs) {
        this.rs = rs;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT_KHR, EGL10.EGL_NONE};
        // Asks for a single config and takes the first match.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
            // Index length - 2 holds the EGL_RENDERABLE_TYPE value, just before EGL_NONE. The
            // retry asks for ES 2 alone, for drivers without the ES 3 bit.
            attribs[attribs.length - 2] = EGL_OPENGL_ES2_BIT;
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                // Null means no usable config was found, and the caller has to handle it.
                return null;
            }
        }
        return configs[0];
    }
}
