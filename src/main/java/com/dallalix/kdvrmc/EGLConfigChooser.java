/*
 * Picks an EGL frame buffer config for a GLSurfaceView. chooseConfig asks EGL for every OpenGL ES
 * 2 config that meets the requested sizes as minimums, then scans them for one whose red, green,
 * blue and alpha sizes equal the request exactly and whose depth and stencil reach at least the
 * request. The six sizes are fixed at construction, and getAttrib reads each attribute of a
 * candidate, counting a failed query as 0.
 */
package com.dallalix.kdvrmc;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 window config with exactly the given colour sizes and at least the given
 * depth and stencil sizes.
 */
public class EGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int mRedSize;
    private final int mGreenSize;
    private final int mBlueSize;
    private final int mAlphaSize;
    private final int mDepthSize;
    private final int mStencilSize;

    /**
     * Sizes are in bits and are stored as given, with no check; a colour size of 0 matches only
     * configs where that channel reads 0.
     */
    public EGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        mRedSize = redSize;
        mGreenSize = greenSize;
        mBlueSize = blueSize;
        mAlphaSize = alphaSize;
        mDepthSize = depthSize;
        mStencilSize = stencilSize;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attribs = {
                EGL10.EGL_RED_SIZE, mRedSize,
                EGL10.EGL_GREEN_SIZE, mGreenSize,
                EGL10.EGL_BLUE_SIZE, mBlueSize,
                EGL10.EGL_ALPHA_SIZE, mAlphaSize,
                EGL10.EGL_DEPTH_SIZE, mDepthSize,
                EGL10.EGL_STENCIL_SIZE, mStencilSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        // first ask how many configs match, then fetch them
        int[] num = new int[1];
        // A null config array with size 0 makes EGL report only the count; a false return and a
        // count of zero both end in the exception.
        if (!egl.eglChooseConfig(display, attribs, null, 0, num) || num[0] <= 0) {
            // The four colour sizes are joined with no separator, so 5, 6, 5, 0 prints as 5650.
            throw new IllegalArgumentException("no EGL config matches " + mRedSize + mGreenSize + mBlueSize + mAlphaSize
                    + " depth:" + mDepthSize + " stencil:" + mStencilSize);
        }
        EGLConfig[] configs = new EGLConfig[num[0]];
        // Entries EGL leaves unfilled stay null, which the loop below skips.
        if (!egl.eglChooseConfig(display, attribs, configs, configs.length, num)) {
            throw new IllegalArgumentException("eglChooseConfig failed: " + egl.eglGetError());
        }

        // eglChooseConfig also returns deeper colour configs, so the exact sizes are picked here
        for (EGLConfig config : configs) {
            if (config == null) {
                continue;
            }
            // For example, with a request of 5, 6, 5, 0 and depth 16, a config of 8, 8, 8, 8 with
            // depth 24 passes here but fails the colour test, while 5, 6, 5, 0 with depth 24 is
            // returned.
            if (getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) < mDepthSize
                    || getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) < mStencilSize) {
                continue;
            }
            if (getAttrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
                    && getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
                    && getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
                    && getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
                return config;
            }
        }
        // no exact colour match: the first config EGL sorted best
        return configs[0];
    }

    /**
     * A failed query yields 0, so it fails any positive depth or stencil minimum and matches only
     * a requested colour size of 0.
     */
    private static int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
