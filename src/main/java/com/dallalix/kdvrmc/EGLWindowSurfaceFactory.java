package com.dallalix.kdvrmc;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Window surface factory that retries for about a second before returning a failure (null).
 */
public class EGLWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
    private static final int EGL_BACK_BUFFER = 12420;
    private static final int MAX_ATTEMPTS = 100;

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        EGLSurface surface = null;
        // render to the back buffer; the list is terminated by EGL_NONE
        int[] attribs = {EGL14.EGL_RENDER_BUFFER, EGL_BACK_BUFFER, EGL10.EGL_NONE};
        // keep retrying until the window surface can be created, at most MAX_ATTEMPTS times
        int attempts = 0;
        while (surface == null && ++attempts <= MAX_ATTEMPTS) {
            try {
                // A thrown exception is treated the same as a null result and leads to another
                // attempt.
                surface = egl.eglCreateWindowSurface(display, config, nativeWindow, attribs);
            } catch (Throwable e) {
            }
            // Waits 10 ms between attempts. An interrupt ends the attempts, and GLSurfaceView
            // treats the null result as a bad surface.
            if (surface == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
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
