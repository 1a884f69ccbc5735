/*
 * Feeds MotionEvents built here to VidGestureDetector on a plain View and checks what its tap,
 * drag and scale listeners receive. The first test uses GlSurfViewRender as all three listeners
 * and reads its zoom and pan back through a Robolectric shadow. The second uses listeners that
 * record events, to check slop, tap counting and how a drag ends. The detector and the event clock
 * are per test instance, and every touch moves the clock on by 10 ms, so the events of a test
 * arrive in order and close together. A last test checks that EGLWindowSurfaceFactory returns
 * null, on its own or when interrupted, from an EGL whose window surface creation always throws.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.dallalix.stubs.ShadowGlSurfViewRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import java.util.ArrayList;
import java.util.List;

/** K6: taps, drags and pinches on a video view turned by GlSurfViewRender into zoom and pan. */
@RunWith(RobolectricTestRunner.class)
public class RenderGestureTest {
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final VidGestureDetector detector = new VidGestureDetector();
    /**
     * Event time in ms, starting at 0 and raised by touch before each event, so the first event is
     * at 10.
     */
    private long time;

    /** Touches the view with one pointer per (x, y) pair. */
    private void touch(int action, float... xy) {
        // Integer division drops an odd trailing coordinate.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids equal indices, so the first finger keeps id 0 through the down, pointer-down and
            // move events of a pinch.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 10;
        // Every event has down time 0; only the event time differs. Precision is 1, and device,
        // edge flags, source and flags are 0.
        detector.onTouch(view, MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The pointer index goes in the bits from ACTION_POINTER_INDEX_SHIFT up, so these constants
     * mean pointer index 1 going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void pinchZoomsDragPansDoubleTapZoomsBack() throws Exception {
        GlSurfViewRender render = new GlSurfViewRender();
        int[] redraws = {0};
        render.setListener(() -> redraws[0]++);
        // Gives the render a 400x300 surface before any gesture reaches it.
        render.onSurfaceChanged(null, 400, 300);
        detector.setOnTapListener(view, render);
        detector.setOnDragListener(view, render);
        detector.setOnScaleListener(view, render);
        // The asserts read zoom and pan from this shadow of the render.
        ShadowGlSurfViewRender native_ = Shadow.extract(render);

        // Pinch: the fingers start 100 apart (150 and 250) and end 200 apart (100 and 300), so the
        // span doubles and zoom 2.0 is expected.
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(SECOND_DOWN, 150, 150, 250, 150);
        touch(MotionEvent.ACTION_MOVE, 100, 150, 300, 150);
        touch(SECOND_UP, 100, 150, 300, 150);
        touch(MotionEvent.ACTION_UP, 100, 150);
        assertEquals(2.0f, native_.getZoom(), 1e-4);

        // One-finger drag of 60 by 40 pixels. The asserted pan of 30 by 20 is half of that, with
        // the zoom set above at 2.
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 230, 170);
        touch(MotionEvent.ACTION_MOVE, 260, 190);
        touch(MotionEvent.ACTION_UP, 260, 190);
        assertEquals(30f, native_.getPanX(), 1e-4);
        assertEquals(20f, native_.getPanY(), 1e-4);

        // Two quick taps at one point, 10 ms between events, form the double tap that zooms back.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 200, 150);
            touch(MotionEvent.ACTION_UP, 200, 150);
        }
        // the tap is reported 300 ms after the last up; the zoom back takes 8 steps 25 ms apart
        for (int i = 0; i < 150 && native_.getPanX() != 0f; i++) {
            Thread.sleep(20);
        }
        // Exact comparisons: the zoom back must land on 1 and 0, not just near them.
        assertEquals(1.0f, native_.getZoom(), 0);
        assertEquals(0f, native_.getPanY(), 0);
        render.destroy();
        detector.destroy();
        // The render asked for a redraw through its listener more than ten times over the pinch,
        // the drag and the zoom-back steps.
        assertTrue(redraws[0] > 10);
    }

    @Test
    public void slopTapCountsAndDragEnds() throws Exception {
        List<String> events = new ArrayList<>();
        detector.setOnTapListener(view, (count, p, t) -> events.add("tap" + count + " " + p));
        detector.setOnDragListener(view, new VidGestureDetector.OnDragListener() {
            @Override public void onDragBegin(PointF p, long t) { events.add("begin " + p); }
            @Override public void onDrag(PointF p, long t) { events.add("drag " + p); }
            @Override public void onDragEnd(PointF p, long t) { events.add("end " + p); }
        });

        // The first touch moves 6 by 8 (distance 10) and still counts as a tap. Together with the
        // two taps at (20, 20), it is reported once, as a count of 3 at the last tap point.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 16, 18);
        touch(MotionEvent.ACTION_UP, 16, 18);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        // Waits past the 300 ms after which taps are reported, so the triple tap comes before the
        // drag below.
        Thread.sleep(500);

        // This time the move of 6 by 9 (about 10.8) is beyond the slop. The drag begins at that
        // move's point, not at the down point. The up at (50, 50) ends the drag at the last move
        // point, (40, 40), with no drag event for the up.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 16, 19);
        touch(MotionEvent.ACTION_MOVE, 40, 40);
        touch(MotionEvent.ACTION_UP, 50, 50);
        detector.destroy();
        assertEquals("[tap3 PointF(20.0, 20.0), begin PointF(16.0, 19.0), drag PointF(40.0, 40.0), end PointF(40.0, 40.0)]",
                events.toString());
    }

    /**
     * EGL over a window already released: creating its surface throws each time. (A Proxy would
     * load EGL10's constants, which need the native EGL.)
     */
    private static final class ReleasedWindowEgl implements EGL10 {
        @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) {
            throw new IllegalArgumentException("Make sure the SurfaceView or associated SurfaceHolder has a valid Surface");
        }
        // not called
        @Override public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] m) { return false; }
        @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int n, int[] v) { return false; }
        @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] m) { return false; }
        @Override public EGLContext eglGetCurrentContext() { return null; }
        @Override public EGLDisplay eglGetCurrentDisplay() { return null; }
        @Override public EGLSurface eglGetCurrentSurface(int n) { return null; }
        @Override public EGLDisplay eglGetDisplay(Object o) { return null; }
        @Override public int eglGetError() { return 0; }
        @Override public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int n, int[] v) { return false; }
        @Override public String eglQueryString(EGLDisplay d, int n) { return null; }
        @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int n, int[] v) { return false; }
        @Override public boolean eglReleaseThread() { return false; }
        @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        @Override public boolean eglTerminate(EGLDisplay d) { return false; }
        @Override public boolean eglWaitGL() { return false; }
        @Override public boolean eglWaitNative(int n, Object o) { return false; }
    }

    /** The GL thread gets a failure from a window that cannot take a surface, at once if interrupted. */
    @Test
    public void windowSurfaceFailureEndsOnItsOwnOrOnInterrupt() throws Exception {
        EGL10 egl = new ReleasedWindowEgl();
        EGLSurface pending = new EGLSurface() { };
        // Both slots start non-null, so each assertNull proves that its thread stored a null
        // result.
        EGLSurface[] made = {pending, pending};
        Thread[] gl = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            // The window, display and config passed are null; ReleasedWindowEgl never reads them.
            gl[i] = new Thread(() -> made[n] = new EGLWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
            // Daemon threads, so a thread still stuck on the failing EGL cannot keep the JVM
            // running after the test.
            gl[i].setDaemon(true);
            gl[i].start();
        }
        // Gives both threads time to reach the failing surface creation before one of them is
        // interrupted.
        Thread.sleep(100);
        gl[1].interrupt();
        // The interrupted thread must end within 300 ms. The other is given up to 5 s to give up
        // on its own.
        gl[1].join(300);
        assertFalse(gl[1].isAlive());
        gl[0].join(5000);
        assertFalse(gl[0].isAlive());
        assertNull(made[0]);
        assertNull(made[1]);
    }
}
