/*
 * Supplies GLSurfaceView with OpenGL ES 2 contexts and logs, instead of throwing, when destroying
 * one fails.
 */
package com.dallalix.kdvrmc;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates OpenGL ES 2 contexts, not shared with any other context.
 */
public class EGLContextFactory implements GLSurfaceView.EGLContextFactory {
    private static final String TAG = "kdvrmc:JEGLContext";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // client version 2; the list is terminated by EGL_NONE
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT as the share argument keeps textures and buffers private to this context;
        // on failure EGL returns EGL_NO_CONTEXT, which is passed back unchanged.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // A failure is only logged with the EGL error code, so teardown carries on.
        if (!egl.eglDestroyContext(display, context)) {
            Log.e(TAG, "eglDestroyContext failed: " + egl.eglGetError());
        }
    }
}
