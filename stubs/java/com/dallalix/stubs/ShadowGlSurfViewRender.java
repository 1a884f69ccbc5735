package com.dallalix.stubs;

import com.dallalix.kdvrmc.GlSurfViewRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.GlSurfViewRender (native-lib), the
 * renderer. It keeps the renderer's state and draws nothing: whether it is created and inited,
 * the viewport, the last frame put, direction, flip, keep-aspect, and the zoom and pan the motion
 * calls make. Like the native renderer it calls back fireOnNewFrame whenever the picture changes.
 *
 * Zoom and pan: a point p of the unzoomed view shows at centre + pan + zoom * (p - centre), zoom
 * from 1 to MAX_ZOOM, pan held so the zoomed picture still covers the viewport. A double tap
 * (shiftZooming) moves to SHIFT_ZOOM around the tap point, or back to 1, over ANIMATION_STEPS
 * refresh() calls.
 */
@Implements(value = GlSurfViewRender.class, isInAndroidSdk = false)
public class ShadowGlSurfViewRender {
    static final float MAX_ZOOM = 4.0f;
    static final float SHIFT_ZOOM = 2.0f;
    static final int ANIMATION_STEPS = 8;

    @RealObject
    private GlSurfViewRender realRender;

    private boolean created;
    private boolean inited;
    private int viewportWidth;
    private int viewportHeight;
    private int drawCount;

    private int frameWidth;
    private int frameHeight;
    private byte[] frameY;
    private byte[] frameU;
    private byte[] frameV;

    private int direction;
    private int flip;
    private boolean keepAspect = true;

    private float zoom = 1.0f;
    private float panX;
    private float panY;

    // state at startMotionEdit, for pans and zooms relative to it and for cancelMotionEdit
    private boolean editing;
    private float editZoom = 1.0f;
    private float editPanX;
    private float editPanY;

    // shiftZooming animation: from -> to over ANIMATION_STEPS refresh() calls
    private int animationStep = ANIMATION_STEPS;
    private float fromZoom, fromPanX, fromPanY;
    private float toZoom, toPanX, toPanY;

    @Implementation
    protected synchronized void _create() {
        created = true;
        inited = false;
        viewportWidth = 0;
        viewportHeight = 0;
    }

    @Implementation
    protected synchronized void _init() {
        created = true;
        inited = true;
    }

    @Implementation
    protected synchronized boolean _isInited() {
        return inited;
    }

    @Implementation
    protected synchronized void _destroy() {
        created = false;
        inited = false;
        viewportWidth = 0;
        viewportHeight = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameY = null;
        frameU = null;
        frameV = null;
        zoom = 1.0f;
        panX = 0;
        panY = 0;
        editing = false;
        animationStep = ANIMATION_STEPS;
    }

    @Implementation
    protected void _setViewport(int width, int height) {
        synchronized (this) {
            viewportWidth = Math.max(width, 0);
            viewportHeight = Math.max(height, 0);
            clampPan();
        }
        fireOnNewFrame();
    }

    /** Counts the frames the view asked to draw; nothing is drawn. */
    @Implementation
    protected synchronized void _draw() {
        ++drawCount;
    }

    @Implementation
    protected void _putFrame(int width, int height, byte[] y, byte[] u, byte[] v, int dir) {
        synchronized (this) {
            frameWidth = width;
            frameHeight = height;
            frameY = y == null ? null : y.clone();
            frameU = u == null ? null : u.clone();
            frameV = v == null ? null : v.clone();
            direction = dir;
        }
        fireOnNewFrame();
    }

    @Implementation
    protected synchronized boolean isEmptyFrame() {
        return frameY == null || frameWidth <= 0 || frameHeight <= 0;
    }

    /** Planes of the last frame put (3 for Y, U and V; 0 for none). */
    @Implementation
    protected synchronized int getChannel() {
        return (frameY != null ? 1 : 0) + (frameU != null ? 1 : 0) + (frameV != null ? 1 : 0);
    }

    @Implementation
    protected void setDirection(int direction) {
        synchronized (this) {
            this.direction = direction;
        }
        fireOnNewFrame();
    }

    @Implementation
    protected synchronized int getDirection() {
        return direction;
    }

    @Implementation
    protected void setFlip(int flip) {
        synchronized (this) {
            this.flip = flip;
        }
        fireOnNewFrame();
    }

    @Implementation
    protected synchronized int getFlip() {
        return flip;
    }

    @Implementation
    protected void keepAspectRatio(boolean keep) {
        synchronized (this) {
            keepAspect = keep;
        }
        fireOnNewFrame();
    }

    @Implementation
    protected synchronized boolean _has_animation() {
        return animationStep < ANIMATION_STEPS;
    }

    /** One animation step, if one is running, then a redraw. */
    @Implementation
    protected void refresh() {
        synchronized (this) {
            if (animationStep < ANIMATION_STEPS) {
                ++animationStep;
                float t = (float) animationStep / ANIMATION_STEPS;
                zoom = fromZoom + (toZoom - fromZoom) * t;
                panX = fromPanX + (toPanX - fromPanX) * t;
                panY = fromPanY + (toPanY - fromPanY) * t;
            }
        }
        fireOnNewFrame();
    }

    @Implementation
    protected synchronized void startMotionEdit(long time) {
        animationStep = ANIMATION_STEPS;
        editing = true;
        editZoom = zoom;
        editPanX = panX;
        editPanY = panY;
    }

    @Implementation
    protected synchronized void endMotionEdit(long time) {
        editing = false;
    }

    @Implementation
    protected void cancelMotionEdit() {
        synchronized (this) {
            if (!editing) {
                return;
            }
            editing = false;
            zoom = editZoom;
            panX = editPanX;
            panY = editPanY;
        }
        fireOnNewFrame();
    }

    /** Pans by the move from the start point, relative to the pan at startMotionEdit. */
    @Implementation
    protected void motionPan(long time, float startX, float startY, float x, float y) {
        synchronized (this) {
            if (!editing) {
                startMotionEdit(time);
            }
            panX = editPanX + (x - startX);
            panY = editPanY + (y - startY);
            clampPan();
        }
        fireOnNewFrame();
    }

    /** Zooms by newDist / oldDist from the zoom at startMotionEdit, keeping the centre in place. */
    @Implementation
    protected void motionZoom(long time, float centerX, float centerY, float oldDist, float newDist) {
        if (oldDist <= 0 || newDist <= 0) {
            return;
        }
        synchronized (this) {
            if (!editing) {
                startMotionEdit(time);
            }
            zoomAround(editZoom, editPanX, editPanY, editZoom * newDist / oldDist, centerX, centerY);
        }
        fireOnNewFrame();
    }

    /** Starts the animation to SHIFT_ZOOM around (x, y), or back to no zoom when zoomed. */
    @Implementation
    protected void shiftZooming(long time, float x, float y) {
        synchronized (this) {
            fromZoom = zoom;
            fromPanX = panX;
            fromPanY = panY;
            if (zoom > 1.0f) {
                toZoom = 1.0f;
                toPanX = 0;
                toPanY = 0;
            } else {
                zoomAround(zoom, panX, panY, SHIFT_ZOOM, x, y);
                toZoom = zoom;
                toPanX = panX;
                toPanY = panY;
                zoom = fromZoom;
                panX = fromPanX;
                panY = fromPanY;
            }
            editing = false;
            animationStep = 0;
        }
        fireOnNewFrame();
    }

    /** Sets zoom and pan for a zoom from baseZoom/basePan to newZoom that keeps (cx, cy) still. */
    private void zoomAround(float baseZoom, float basePanX, float basePanY, float newZoom, float cx, float cy) {
        float z = Math.max(1.0f, Math.min(MAX_ZOOM, newZoom));
        float dx = cx - viewportWidth / 2.0f;
        float dy = cy - viewportHeight / 2.0f;
        zoom = z;
        panX = dx - z / baseZoom * (dx - basePanX);
        panY = dy - z / baseZoom * (dy - basePanY);
        clampPan();
    }

    private void clampPan() {
        float maxX = (zoom - 1.0f) * viewportWidth / 2.0f;
        float maxY = (zoom - 1.0f) * viewportHeight / 2.0f;
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
    }

    /** The renderer's callback on a changed picture; called outside this object's lock. */
    private void fireOnNewFrame() {
        ReflectionHelpers.callInstanceMethod(realRender, "fireOnNewFrame");
    }

    // state for tests: the renderer has no Java getters for these

    public synchronized boolean isCreated() {
        return created;
    }

    public synchronized int getViewportWidth() {
        return viewportWidth;
    }

    public synchronized int getViewportHeight() {
        return viewportHeight;
    }

    public synchronized int getDrawCount() {
        return drawCount;
    }

    public synchronized int getFrameWidth() {
        return frameWidth;
    }

    public synchronized int getFrameHeight() {
        return frameHeight;
    }

    public synchronized boolean isKeepAspectRatio() {
        return keepAspect;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public synchronized float getPanX() {
        return panX;
    }

    public synchronized float getPanY() {
        return panY;
    }

    public synchronized boolean isMotionEditing() {
        return editing;
    }
}
