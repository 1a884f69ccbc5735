/*
 * Turns raw touch events on one or more views into tap, drag and pinch callbacks. The outer class
 * is the OnTouchListener, and it keeps a map from each view's hashCode to a GestureState. That
 * state is created on first use by either a listener setter or a touch, so listeners may be set
 * before or after touches arrive. Each GestureState runs the state machine below, remembering the
 * last event's point(s) and time as a reference for slop checks and end callbacks. Taps are
 * reported late, from a java.util.Timer thread after a 300 ms quiet period, so that consecutive
 * taps can be counted; that task and onTouch lock the same GestureState.
 */
package com.dallalix.kdvrmc;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/*
 * video frame gesture
 * FSM, one per view:
 *   idle  --down-->          press
 *   press --up-->            wait  (tap reported on timeout)
 *   wait  --down-->          press (tap count kept)
 *   press --move(slop)-->    drag
 *   press/drag --2nd down--> scale
 *   any other action ends the gesture and returns to idle
 */
public final class VidGestureDetector implements View.OnTouchListener {
    private static final String TAG = "kdvrmc:VGestD";

    /**
     * Distance in event coordinates that a single pointer must move from the down point before a
     * press becomes a drag. The test is strictly greater, so a move of (6, 8) from the start,
     * exactly 10, still counts as a press, while (6, 9), about 10.8, starts a drag.
     */
    private static final float MIN_DISPLACEMENT = 10F;  // slop
    /**
     * Quiet period after each up before the tap count is reported. Every up reschedules it, so
     * three taps each landing under 300 ms after the previous up report tapCount 3 once.
     */
    private static final long WAIT_TIMEOUT = 300L;      // 300ms
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_PRESS = 2;
    private static final int STATE_DRAG = 3;
    private static final int STATE_SCALE = 4;

    /**
     * Log-only helper; values outside 0..4 yield the fallback string.
     */
    public static final String getStateName(int nState) {
        switch (nState) {
            case STATE_IDLE: return "STATE_IDLE";
            case STATE_WAIT: return "STATE_WAIT";
            case STATE_PRESS: return "STATE_PRESS";
            case STATE_DRAG: return "STATE_DRAG";
            case STATE_SCALE: return "STATE_SCALE";
            default:
                return "state_unknown";
        }
    }

    /**
     * Expects an action already masked with ACTION_MASK, as onTouch does; an unmasked POINTER_DOWN
     * carrying a pointer index in its high bits matches no case and gets the fallback name.
     */
    public static final String getActionName(int nMotionAction) {
        switch (nMotionAction) {
            case MotionEvent.ACTION_CANCEL: return "ACTION_CANCEL";
            case MotionEvent.ACTION_DOWN: return "ACTION_DOWN";
            case MotionEvent.ACTION_HOVER_ENTER: return "ACTION_HOVER_ENTER";
            case MotionEvent.ACTION_HOVER_EXIT: return "ACTION_HOVER_EXIT";
            case MotionEvent.ACTION_HOVER_MOVE: return "ACTION_HOVER_MOVE";
            case MotionEvent.ACTION_MOVE: return "ACTION_MOVE";
            case MotionEvent.ACTION_OUTSIDE: return "ACTION_OUTSIDE";
            case MotionEvent.ACTION_POINTER_DOWN: return "ACTION_POINTER_DOWN";
            case MotionEvent.ACTION_POINTER_UP: return "ACTION_POINTER_UP";
            case MotionEvent.ACTION_SCROLL: return "ACTION_SCROLL";
            case MotionEvent.ACTION_UP: return "ACTION_UP";
            default:
                return "action_unknown";
        }
    }

    /**
     * Tests whether a point lies in the view's hit rectangle, which getHitRect gives in the
     * parent's coordinates, so the point must be in that space too. Invisible and gone views never
     * hit. Rect.contains includes the left and top edges but excludes right and bottom; with a
     * rect (0,0)-(100,50), the point (99.6, 10) rounds to x 100 and misses.
     */
    public final boolean isHit(View view, final PointF point) {
        if (view.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            view.getHitRect(rect);

            // PointF is used to enhance the precision of position,
            // adding 0.5 aims for better approximation:(-0.5, 0.5)->0, [0.5, 1.5)->1,...
            return rect.contains((int) (point.x + 0.5f), (int) (point.y + 0.5f)) ;
        } else {
            return false;
        }
    }

    /**
     * Called once per tap sequence after the wait timeout, on the Timer's thread rather than the
     * touch thread; tapCount is the number of ups in the sequence, and the point and timestamp
     * come from the last up.
     */
    public interface OnTapListener {
        void onTap(int tapCount, PointF tap_point, long lTimestamp);
    }

    /**
     * Begin comes from the first move past the slop and onDrag from each later move. End comes
     * from the next non-move action, or from a second finger turning the drag into a scale.
     */
    public interface OnDragListener {
        void onDragBegin(PointF drag_point, long lTimestamp);
        void onDrag(PointF drag_point, long lTimestamp);
        void onDragEnd(PointF drag_point, long lTimestamp);
    }

    /**
     * onScaleBegin gets freshly made points, but onScale and onScaleEnd get the state's own
     * reference PointF objects, which the next event overwrites, so a listener that keeps them
     * must copy them.
     */
    public interface OnScaleListener {
        void onScaleBegin(PointF scale_point_0, PointF scale_point_1, long lTimestamp);
        // concurrent parse of a pinch&zoom gesture
        void onScale(PointF scale_point_0, PointF scale_point_1, long lTimestamp);
        void onScaleEnd(PointF scale_point_0, PointF scale_point_1, long lTimestamp);
    }

    /**
     * Per-view gesture machine; its state and reference fields are read and written under its own
     * monitor by both onTouch and the timer task.
     */
    private class GestureState {
        private int m_nState;
        /**
         * Number of ups in the current tap sequence; it is reset to zero only on a down from idle,
         * so a down arriving during WAIT keeps it.
         */
        private int m_nTapCount;
        /**
         * Primary pointer position of the most recent handled event: the start point for the slop
         * test, the tap point, and the end point reported when a drag ends by default.
         */
        private PointF m_pReferencePoint;
        /**
         * Point read for the second pointer when two or more are down, else reset to (0, 0).
         */
        private PointF m_pReferencePoint1;
        /**
         * Event time of that same most recent event, in MotionEvent's uptime base.
         */
        private long m_lReferenceTime;
        /**
         * Pending tap timeout, or null; a timer whose task has already run may stay here until the
         * next up or destroy cancels it.
         */
        private Timer m_tWaiting;
        private OnTapListener m_onTap;
        private OnDragListener m_onDrag;
        private OnScaleListener m_onScale;

        GestureState() {
            m_nState = STATE_IDLE;
            m_nTapCount = 0;
            m_tWaiting = null;
            m_pReferencePoint = new PointF();
            m_pReferencePoint1 = new PointF();
            m_lReferenceTime = 0;
            m_onTap = null;
            m_onDrag = null;
            m_onScale = null;
        }

        /**
         * Records the event's time and points as the new reference. Transitions call it after any
         * callback that needs the previous reference, so end callbacks report the last point seen
         * before the ending event. An invalid pointer index leaves the time updated but the points
         * unchanged, because the exception is only printed.
         */
        public void setReference(MotionEvent event) {
            m_lReferenceTime = event.getEventTime();

            try {
                int nPointerCount = event.getPointerCount();
                if (nPointerCount > 0) {
                    m_pReferencePoint.set(event.getX(), event.getY());
                    if (nPointerCount > 1) {
                        int nPointerId = event.getPointerId(1);
                        m_pReferencePoint1.set(event.getX(nPointerId), event.getY(nPointerId));
                    } else {
                        // reset for 2nd pointer
                        m_pReferencePoint1.set(0F, 0F);
                    }
                } else {
                    // reset, just in case
                    m_pReferencePoint.set(0F, 0F);
                    m_pReferencePoint1.set(0F, 0F);
                }
            } catch (final IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    
        /**
         * Advances the machine by one event and fires any callbacks on the caller's thread. It
         * returns true in every case, so the view consumes each event and its own touch handling
         * is skipped. The lock stops a timeout from running between a state test and its
         * transition.
         */
        public synchronized boolean onTouch(final MotionEvent event) {
            // mask event action
            int nAction = event.getAction() & MotionEvent.ACTION_MASK;
            Log.v(TAG, getStateName(m_nState) + ", " + getActionName(nAction));

            switch (m_nState) {
                case STATE_IDLE:
                    m_nState = STATE_IDLE; // just in case
                    switch (nAction) {
                        case MotionEvent.ACTION_DOWN:
                            m_nState = STATE_PRESS;
                            m_nTapCount = 0;    // reset for long-press tap action
                            setReference(event);
                            break;

                        default:    // ignore other actions directly from IDLE
                            setReference(event);    // for accurate drag later
                            Log.w(TAG, getStateName(m_nState) + ", ignore:" + getActionName(nAction));
                            break;
                    }
                    break;

                case STATE_WAIT:
                    // Any event in WAIT cancels the pending timeout first, so a tap sequence is
                    // reported only if nothing arrives within 300 ms; an event other than a down
                    // then drops the sequence with no onTap.
                    if (m_tWaiting != null) {
                        m_tWaiting.cancel();
                        m_tWaiting = null;
                    }

                    switch (nAction) {
                        case MotionEvent.ACTION_DOWN:
                            m_nState = STATE_PRESS;
                            setReference(event);    // for accurate drag or 2nd double-tap
                            break;

                        default:
                            m_nState = STATE_IDLE;
                            setReference(event);    // for accurate drag later
                            Log.w(TAG, getStateName(m_nState) + ", cancel by:" + getActionName(nAction));
                            break;
                    }
                    break;

                case STATE_PRESS:
                    switch (nAction) {
                        case MotionEvent.ACTION_UP:
                            // a tap end
                            m_nState = STATE_WAIT;
                            // The count rises on each up; for example down, up, down, up within
                            // the timeouts gives tapCount 2 when the last timeout fires.
                            m_nTapCount++;

                            // reset if pending
                            if (m_tWaiting != null) {
                                // Cancels any timer still held, such as one whose task has already
                                // run.
                                m_tWaiting.cancel();
                                m_tWaiting = null;
                            }

                            // wait for next tap down or timeout
                            m_tWaiting = new Timer();
                            m_tWaiting.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Locked against onTouch; a down that came first has already
                                    // taken the sequence on, so this timeout is stale.
                                    synchronized (GestureState.this) {
                                        Log.v(TAG, getStateName(m_nState) + ", timeout");
                                        if (m_nState != STATE_WAIT) {
                                            return;
                                        }
                                        m_nState = STATE_IDLE;  // ignore wait timeout

                                        if (m_onTap != null) {
                                            PointF tap_point = new PointF();
                                            // Copied so the listener gets a point that later
                                            // events cannot change.
                                            tap_point.set(m_pReferencePoint);
                                            m_onTap.onTap(m_nTapCount, tap_point, m_lReferenceTime);
                                        }
                                    }
                                }
                            }, WAIT_TIMEOUT);

                            // Runs after scheduling but still inside the lock, so the task, which
                            // must take the same lock, sees this up's point and time as the tap
                            // point.
                            setReference(event);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // check slop for exactly one pointer
                            try {
                                // Distance is measured from the down point, because the reference
                                // is not updated while the pointer stays inside the slop; slow
                                // small moves therefore still add up to a drag.
                                float fsqDistance = (event.getX() - m_pReferencePoint.x)
                                        * (event.getX() - m_pReferencePoint.x)
                                        + (event.getY() - m_pReferencePoint.y)
                                        * (event.getY() - m_pReferencePoint.y);

                                if ((float) Math.sqrt(fsqDistance) > MIN_DISPLACEMENT) {
                                    m_nState = STATE_DRAG;

                                    if (m_onDrag != null) {
                                        // The drag begins at the first point past the slop, not at
                                        // the down point.
                                        PointF drag_point = new PointF(event.getX(), event.getY());
                                        m_onDrag.onDragBegin(drag_point, event.getEventTime());
                                    }

                                    setReference(event);
                                }
                            } catch (final IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                            break;

                        // A second finger during a press skips drag and starts scaling directly,
                        // and no tap is reported for this press.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // when the 1st pointer is pressing
                            m_nState = STATE_SCALE;

                            if (m_onScale != null) {
                                try {
                                    // Begin points come from this event; later scale callbacks use
                                    // the reference points set below.
                                    int nPointerId0 = event.getPointerId(0);
                                    int nPointerId1 = event.getPointerId(1);

                                    PointF scale_point_0 = new PointF(event.getX(nPointerId0), event.getY(nPointerId0));
                                    PointF scale_point_1 = new PointF(event.getX(nPointerId1), event.getY(nPointerId1));

                                    m_onScale.onScaleBegin(scale_point_0, scale_point_1, event.getEventTime());

                                } catch (final IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            setReference(event);
                            break;

                        // For example ACTION_CANCEL: the press ends without any callback.
                        default:
                            m_nState = STATE_IDLE;  // cancel any press

                            setReference(event);    // for accurate drag later
                            Log.w(TAG, getStateName(m_nState) + ", cancel by:" + getActionName(nAction));
                            break;
                    }
                    break;

                case STATE_DRAG:
                    switch (nAction) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // a second pointer down
                            m_nState = STATE_SCALE;

                            // report a drag end
                            if (m_onDrag != null) {
                                // The drag ends at the last reference, the previous move's point
                                // and time, not where the second finger landed.
                                PointF drag_point = new PointF();
                                drag_point.set(m_pReferencePoint);
                                m_onDrag.onDragEnd(drag_point, m_lReferenceTime);
                            }

                            if (m_onScale != null) {
                                try {
                                    int nPointerId0 = event.getPointerId(0);
                                    int nPointerId1 = event.getPointerId(1);

                                    PointF scale_point_0 = new PointF(event.getX(nPointerId0), event.getY(nPointerId0));
                                    PointF scale_point_1 = new PointF(event.getX(nPointerId1), event.getY(nPointerId1));

                                    m_onScale.onScaleBegin(scale_point_0, scale_point_1, event.getEventTime());
                                } catch (final IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            setReference(event);
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            // when drag ends
                            m_nState = STATE_IDLE;

                            if (m_onDrag != null) {
                                try {
                                    // Unlike the default branch, this end uses the current event's
                                    // primary pointer position and time.
                                    PointF drag_point = new PointF(event.getX(), event.getY());
                                    m_onDrag.onDragEnd(drag_point, event.getEventTime());
                                } catch (final IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            setReference(event);
                            break;

                        // The reference follows every move, so a later end in the default branch
                        // reports the last move's point.
                        case MotionEvent.ACTION_MOVE:
                            // continue drag
                            if (m_onDrag != null) {
                                try {
                                    PointF drag_point = new PointF(event.getX(), event.getY());
                                    m_onDrag.onDrag(drag_point, event.getEventTime());
                                } catch (final IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            setReference(event);
                            break;

                        // Includes ACTION_UP and ACTION_CANCEL; the end point is that of the last
                        // move, not of the ending event.
                        default:
                            // any other actions will cause the end of drag
                            m_nState = STATE_IDLE;

                            if (m_onDrag != null) {
                                PointF drag_point = new PointF();
                                drag_point.set(m_pReferencePoint);
                                m_onDrag.onDragEnd(drag_point, m_lReferenceTime);
                            }

                            setReference(event);
                            Log.w(TAG, getStateName(m_nState) + ", end by:" + getActionName(nAction));
                            break;
                    }
                    break;

                case STATE_SCALE:
                    switch (nAction) {
                        case MotionEvent.ACTION_MOVE:
                            // Updated before the callback, so onScale gets this move's points and
                            // time.
                            setReference(event);    // update reference of scale

                            if (m_onScale != null) {
                                m_onScale.onScale(m_pReferencePoint, m_pReferencePoint1, m_lReferenceTime);
                            }
                            break;

                        // Any non-move, such as a finger lifting, ends the scale with the last
                        // move's points, because onScaleEnd runs before setReference. A remaining
                        // finger is then ignored until a new ACTION_DOWN, since idle reacts only
                        // to downs.
                        default:
                            m_nState = STATE_IDLE;  // complete scale

                            if (m_onScale != null) {
                                m_onScale.onScaleEnd(m_pReferencePoint, m_pReferencePoint1, m_lReferenceTime);
                            }

                            setReference(event);
                            Log.w(TAG, getStateName(m_nState) + ", end by:" + getActionName(nAction));
                            break;
                    }
                    break;

                // Recovers from a state outside 0..4 by handling the event exactly as idle does.
                default:
                    // unexpected state
                    m_nState = STATE_IDLE;

                    // reset
                    switch (nAction) {
                        case MotionEvent.ACTION_DOWN:
                            m_nState = STATE_PRESS;
                            m_nTapCount = 0;    // reset for long-press tap action
                            setReference(event);
                            break;

                        default:    // ignore other actions directly from IDLE
                            setReference(event);    // for accurate drag later
                            Log.w(TAG, getStateName(m_nState) + ", ignore:" + getActionName(nAction));
                            break;
                    }
                    break;
            }

            return true;
        }
    
        /**
         * Cancels the pending tap timer, so a tap waiting for its timeout is not reported; a task
         * already running may still finish.
         */
        public void destroy() {
            Log.v(TAG, "a GestureState is destroyed.");
    
            if (m_tWaiting != null) {
                m_tWaiting.cancel();
                m_tWaiting = null;
            }
        }
    }

    /**
     * Keyed by view.hashCode(), so repeated calls with the same view object reach the same
     * GestureState.
     */
    private HashMap<Integer, GestureState> m_mapState;

    public VidGestureDetector() {
        m_mapState = new HashMap<Integer, GestureState>();
    }

    /**
     * Finds or creates the view's state and replaces its tap listener; null turns tap callbacks
     * off while the machine keeps running.
     */
    public void setOnTapListener(final View view, OnTapListener onTap) {
        GestureState state = null;
        Integer nHashCode = view.hashCode();

        if (m_mapState.containsKey(nHashCode)) {
            state = m_mapState.get(nHashCode);
        } else {
            state = new GestureState();
            m_mapState.put(nHashCode, state);
        }

        state.m_onTap = onTap;
    }

    /**
     * Same find-or-create as the tap setter, for the drag listener.
     */
    public void setOnDragListener(final View view, OnDragListener onDrag) {
        GestureState state = null;
        Integer nHashCode = view.hashCode();

        if (m_mapState.containsKey(nHashCode)) {
            state = m_mapState.get(nHashCode);
        } else {
            state = new GestureState();
            m_mapState.put(nHashCode, state);
        }

        state.m_onDrag = onDrag;
    }

    /**
     * Same find-or-create as the tap setter, for the scale listener.
     */
    public void setOnScaleListener(final View view, OnScaleListener onScale) {
        GestureState state = null;
        Integer nHashCode = view.hashCode();

        if (m_mapState.containsKey(nHashCode)) {
            state = m_mapState.get(nHashCode);
        } else {
            state = new GestureState();
            m_mapState.put(nHashCode, state);
        }

        state.m_onScale = onScale;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        GestureState state = null;
        Integer nHashCode = view.hashCode();

        if (m_mapState.containsKey(nHashCode)) {
            state = m_mapState.get(nHashCode);
        } else {
            state = new GestureState();
            m_mapState.put(nHashCode, state);
        }

        Log.v(TAG, "view:" + nHashCode);
        return state.onTouch(event);
    }

    // To release resources
    public void destroy() {
        // Cancels each state's pending timeout before clearing; later touches build fresh states
        // with no listeners.
        Iterator<GestureState> iter = m_mapState.values().iterator();

        while (iter.hasNext()) {
            GestureState state = iter.next();

            state.destroy();
        }

        m_mapState.clear();
    }
}
