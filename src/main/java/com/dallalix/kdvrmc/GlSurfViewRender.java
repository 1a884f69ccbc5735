/*
 * Connects a GLSurfaceView and touch gestures to native methods: GL callbacks, frame data, pan and
 * zoom gestures are passed straight through. setGLSurfaceView installs this renderer in
 * render-when-dirty mode plus a listener that requests a render, so a frame is drawn only when
 * fireOnNewFrame calls that listener. While _has_animation is true, a timer calls refresh
 * repeatedly. Drag and pinch gestures are bracketed by startMotionEdit and endMotionEdit.
 */
package com.dallalix.kdvrmc;

import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlSurfViewRender implements GLSurfaceView.Renderer, VidGestureDetector.OnTapListener, VidGestureDetector.OnDragListener, VidGestureDetector.OnScaleListener {
    private static final String TAG = "kdvrmc:JRender";
    private long _native_impl;
    private FrameListener mListener;
    private float touch_old_dist;
    private Timer m_timer = null;
    private boolean m_set_view = false;
    private PointF touch_start = new PointF();
    private final PointF touch_mid = new PointF();

    public interface FrameListener {
        void onNewFrame();
    }

    public void setGLSurfaceView(GLSurfaceView surface) {
        // Only the first call has effect, null included: a first call with null clears the
        // listener and blocks any later setup.
        if (!this.m_set_view) {
            if (surface == null) {
                resetListener();
            } else {
                // For a VideoSurfaceView the EGL setup and renderer registration are skipped and
                // only the render-request listener is installed.
                if (!(surface instanceof VideoSurfaceView)) {
                    // These setters must come before setRenderer, since GLSurfaceView rejects them
                    // once a renderer is set.
                    surface.setEGLConfigChooser(new EGLConfigChooser(8, 8, 8, 8, 0, 0));
                    surface.setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory());
                    surface.setEGLContextFactory(new EGLContextFactory());
                    surface.getHolder().setFormat(PixelFormat.OPAQUE);
                    surface.setRenderer(this);
                    surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
                setListener(() -> {
                    surface.requestRender();
                });
            }
            this.m_set_view = true;
        }
    }

    public void putFrame(int width, int height, byte[] y, byte[] u, byte[] v, int dir) {
        _putFrame(width, height, y, u, v, dir);
    }

    public void setListener(FrameListener listener) {
        this.mListener = listener;
    }

    public void resetListener() {
        this.mListener = null;
    }

    public FrameListener getListener() {
        return this.mListener;
    }

    public void onDrawFrame(GL10 gl) {
        _draw();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.v(TAG, "onSurfaceChanged: " + width + "x" + height);
        // Creates and initializes native state when _isInited reports none, so _setViewport runs
        // after _init.
        if (!_isInited()) {
            _create();
            _init();
        }
        _setViewport(width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated");
        // GLSurfaceView calls this for each new GL context, so native state is rebuilt whenever
        // the context is recreated.
        _create();
        _init();
    }

    public void destroy() {
        Log.v(TAG, "destroy");
        // The timer is stopped before _destroy so refresh is no longer scheduled.
        stop_animation_timer();
        this.mListener = null;
        _destroy();
    }

    public void onTap(int count, PointF point, long time) {
        // Only double taps act.
        if (count == 2) {
            Log.v(TAG, "on tap: " + count + "(" + ((int) point.x) + "," + ((int) point.y) + "), time:" + time);
            shiftZooming(time, point.x, point.y);
        }
    }

    public void onDragBegin(PointF point, long time) {
        Log.v(TAG, "drag begin:(" + ((int) point.x) + "," + ((int) point.y) + "), time:" + time);
        // Kept so each onDrag pans from where the drag began, not from the previous move.
        this.touch_start = point;
        startMotionEdit(time);
    }

    public void onDragEnd(PointF point, long time) {
        Log.v(TAG, "drag end:(" + ((int) point.x) + "," + ((int) point.y) + "), time:" + time);
        endMotionEdit(time);
    }

    public void onDrag(PointF point, long time) {
        Log.v(TAG, "drag:(" + ((int) point.x) + "," + ((int) point.y) + "), time:" + time);
        motionPan(time, this.touch_start.x, this.touch_start.y, point.x, point.y);
    }

    public void onScaleBegin(PointF point1, PointF point2, long time) {
        Log.v(TAG, "scale begin:(" + ((int) point1.x) + "," + ((int) point1.y) + ")-(" + ((int) point2.x) + "," + ((int) point2.y) + "), time:" + time);
        // For points (0,0) and (30,40) the midpoint is (15,20) and the distance 50.
        this.touch_mid.set((point1.x + point2.x) / 2.0f, (point1.y + point2.y) / 2.0f);
        float x = point2.x - point1.x;
        float y = point2.y - point1.y;
        this.touch_old_dist = (float) Math.sqrt((x * x) + (y * y));
        startMotionEdit(time);
    }

    public void onScaleEnd(PointF point1, PointF point2, long time) {
        Log.v(TAG, "scale end:(" + ((int) point1.x) + "," + ((int) point1.y) + ")-(" + ((int) point2.x) + "," + ((int) point2.y) + "), time:" + time);
        endMotionEdit(time);
    }

    public void onScale(PointF point1, PointF point2, long time) {
        Log.v(TAG, "scale:(" + ((int) point1.x) + "," + ((int) point1.y) + ")-(" + ((int) point2.x) + "," + ((int) point2.y) + "), time:" + time);
        float x = point2.x - point1.x;
        float y = point2.y - point1.y;
        float touch_new_dist = (float) Math.sqrt((x * x) + (y * y));
        // Zoom uses the starting midpoint and distance, and only when both distances exceed 10;
        // moving to (0,0) and (60,80) sends 50 as old and 100 as new.
        if (touch_new_dist > 10.0f && this.touch_old_dist > 10.0f) {
            motionZoom(time, this.touch_mid.x, this.touch_mid.y, this.touch_old_dist, touch_new_dist);
        }
    }

    protected void fireOnNewFrame() {
        try {
            if (this.mListener != null) {
                // The timer follows _has_animation at each new frame, before the listener runs;
                // exceptions are swallowed and a missing listener is only logged.
                if (_has_animation()) {
                    start_animation_timer();
                } else {
                    stop_animation_timer();
                }
                this.mListener.onNewFrame();
                return;
            }
            Log.e(TAG, "FrameListener is not set.");
        } catch (Exception e) {
        }
    }

    private boolean is_animation_timer_started() {
        return this.m_timer != null;
    }

    private void start_animation_timer() {
        if (this.m_timer == null) {
            Log.v(TAG, "start animation");
            this.m_timer = new Timer();
            // refresh runs on the timer's own thread, first after 20 ms, then every 25 ms; the
            // null check keeps a single timer.
            this.m_timer.schedule(new TimerTask() {
                public void run() {
                    GlSurfViewRender.this.refresh();
                }
            }, 20, 25);
        }
    }

    private void stop_animation_timer() {
        if (this.m_timer != null) {
            Log.v(TAG, "stop animation");
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next start
            // creates a new one.
            this.m_timer.cancel();
            this.m_timer = null;
        }
    }

    public boolean isInited() {
        return _isInited();
    }

    public void init() {
        _init();
    }

    private final native void _create();

    private final native void _destroy();

    private final native void _draw();

    private final native boolean _has_animation();

    private final native void _init();

    private final native boolean _isInited();

    private final native void _putFrame(int width, int height, byte[] y, byte[] u, byte[] v, int dir);

    private final native void _setViewport(int width, int height);

    public final native void cancelMotionEdit();

    public final native void endMotionEdit(long time);

    public final native int getChannel();

    public final native int getDirection();

    public final native int getFlip();

    public final native boolean isEmptyFrame();

    public final native void keepAspectRatio(boolean keep);

    public final native void motionPan(long time, float startX, float startY, float x, float y);

    public final native void motionZoom(long time, float centerX, float centerY, float oldDist, float newDist);

    public final native void refresh();

    public final native void setDirection(int direction);

    public final native void setFlip(int flip);

    public final native void shiftZooming(long time, float x, float y);

    public final native void startMotionEdit(long time);
}
