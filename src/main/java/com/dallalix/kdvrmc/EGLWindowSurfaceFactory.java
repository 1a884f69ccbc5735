package com.dallalix.kdvrmc;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Window surface factory that retries until creation succeeds instead of returning a failure.
 */
public class EGLWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
    private static final int EGL_BACK_BUFFER = 12420;

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        EGLSurface surface = null;
        // render to the back buffer; the list is terminated by EGL_NONE
        int[] attribs = {12422, EGL_BACK_BUFFER, 12344};
        // keep retrying until the window surface can be created
        while (surface == null) {
            try {
                // A thrown exception is treated the same as a null result and leads to another
                // attempt.
                surface = egl.eglCreateWindowSurface(display, config, nativeWindow, attribs);
            } catch (Throwable th) {
            }
            // Waits 10 ms between attempts. The loop has no limit, so the calling GL thread blocks
            // until a surface exists.
            if (surface == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        return surface;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
