/*
 * A GLSurfaceView that installs its own EGL config chooser, window-surface and context factories
 * and a GlSurfViewRender, and redraws only on request; isInited() and initRender() pass straight
 * through to that renderer.
 */
package com.dallalix.kdvrmc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoSurfaceView extends GLSurfaceView {

    private GlSurfViewRender mRenderer;

    public VideoSurfaceView(Context context) {
        super(context);
        configureEGL();
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureEGL();
    }

    /**
     * GLSurfaceView requires the EGL chooser and factories to be set before setRenderer(), which
     * fixes the order of these calls.
     */
    private void configureEGL() {
        // qualified names avoid the nested interfaces inherited from GLSurfaceView
        setEGLConfigChooser(new com.dallalix.kdvrmc.EGLConfigChooser(8, 8, 8, 8, 0, 0));
        setEGLWindowSurfaceFactory(new com.dallalix.kdvrmc.EGLWindowSurfaceFactory());
        setEGLContextFactory(new com.dallalix.kdvrmc.EGLContextFactory());
        getHolder().setFormat(PixelFormat.OPAQUE);
        setRenderer(mRenderer = new GlSurfViewRender());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mRenderer.setGLSurfaceView(this);
    }

    public boolean isInited() {
        return mRenderer.isInited();
    }

    public void initRender() {
        mRenderer.init();
    }
}
