/*
 * Runs ScreenCapture against Robolectric's main looper. Binding starts ScreenCaptureActivity,
 * which asks for a media projection; answerApproval grants or refuses it with a Binder-backed
 * result. The tests then start and stop captures and read the size of the virtual display the
 * capture created. As the asserts use getState, 0 means not approved, 1 approved and idle, and 2
 * capturing. The activity's static approval-dialog flag and the compat override are set before
 * each test and cleared after it, because both outlive a test instance.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.view.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * K2: ScreenCapture asks approval through ScreenCaptureActivity and ScreenCaptureService captures
 * into a virtual display. The host's virtual display draws nothing, so no frame reaches a listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * MediaProjection requires a registered callback only for apps targeting SDK 34 and above
     * (compat change 269849258); Robolectric leaves that change on whatever the manifest's target.
     */
    @Before
    public void targetSdk30Projection() {
        ReflectionHelpers.setStaticField(ScreenCaptureActivity.class, "m_shown_approve_diag", false);
        // ChangeConfig takes the enabled changes first and the disabled ones second. The empty
        // first set and the single id in the second turn that one change off.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void resetApproval() {
        ReflectionHelpers.setStaticField(ScreenCaptureActivity.class, "m_shown_approve_diag", false);
        // Clears the override, so later tests see the default compat behaviour again.
        Compatibility.clearOverrides();
    }

    /** The result data of a granted approval. */
    private static Intent projectionResult() {
        // attachInterface makes queryLocalInterface on this Binder return IMediaProjection.Default
        // for that descriptor, so the result carries a local projection object.
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default(), IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection);
    }

    /**
     * Shows the approval activity the capture launched and answers its request for a projection,
     * after recreating the activity (as a rotation does) while the dialog is open if asked.
     */
    private ScreenCaptureActivity answerApproval(int result, boolean recreate) {
        // Builds the activity from the intent the capture started, so it sees exactly what
        // bindScreenCapture sent.
        ActivityController<ScreenCaptureActivity> controller = Robolectric.buildActivity(
                ScreenCaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Runs the work the activity posted, after which it has asked for a result.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent of that request is needed to deliver the answer back to it.
        ShadowActivity.IntentForResult ask = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertTrue(ScreenCaptureActivity.isShownApproveDialog());
        if (recreate) {
            // recreate destroys and rebuilds the activity while the dialog flag stays set. The
            // answer then goes to the new instance, which must still hand it to the capture.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ScreenCaptureActivity activity = controller.get();
        // Delivers the result code and the projection data as the system would once the dialog
        // closes.
        shadowOf(activity).receiveResult(ask.intent, result, projectionResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Looks up the capture's virtual display by name. It returns "0x0" when there is none.
     */
    private String displaySize() {
        Point size = new Point();
        for (Display d : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if (d.getName().equals("kdvrmc-JSCapture")) {
                d.getRealSize(size);
            }
        }
        return size.x + "x" + size.y;
    }

    private static void awaitReady(ScreenCapture capture) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, because the state may not be back at 1 when stop
        // returns.
        for (long end = System.currentTimeMillis() + 5000; capture.getState() != 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(1, capture.getState());
    }

    @Test
    public void approvedCaptureStartsScaledAndStops() throws Exception {
        ScreenCapture capture = new ScreenCapture(app);
        capture.bindScreenCapture();
        shadowOf(Looper.getMainLooper()).idle();
        answerApproval(Activity.RESULT_OK, false);
        assertTrue(capture.isReady());
        assertEquals(1, capture.getState());
        // Once capture is approved, a newly launched approval activity finishes at once instead of
        // asking again.
        assertTrue(Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get().isFinishing());

        // start returned 0 here and in the refused case below, so the state, not the return value,
        // tells whether capture began.
        assertEquals(0, capture.start(2560, 1440, 30));
        assertEquals(2, capture.getState());
        assertEquals("1920x1072", displaySize());
        capture.stop();
        awaitReady(capture);

        // A portrait request is shrunk as well: its 2400 height ends at 1920.
        assertEquals(0, capture.start(1080, 2400, 15));
        assertEquals("832x1920", displaySize());
        capture.stop();
        awaitReady(capture);
        capture.unbindScreenCapture();
    }

    @Test
    public void refusedApprovalLeavesCaptureUnreadyAndStartAsksAgain() {
        ScreenCapture capture = new ScreenCapture(app);
        capture.bindScreenCapture();
        shadowOf(Looper.getMainLooper()).idle();
        answerApproval(Activity.RESULT_CANCELED, false);
        // A refusal clears the dialog flag, which lets a later start launch the approval activity
        // again.
        assertFalse(ScreenCaptureActivity.isShownApproveDialog());
        assertFalse(capture.isReady());

        // Without approval, start still returns 0, leaves the state at 0 and starts the approval
        // activity anew.
        assertEquals(0, capture.start(1280, 720, 15));
        assertEquals(0, capture.getState());
        assertEquals(ScreenCaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        capture.unbindScreenCapture();
    }

    @Test
    public void approvalAnsweredAfterRecreationIsKept() {
        ScreenCapture capture = new ScreenCapture(app);
        capture.bindScreenCapture();
        shadowOf(Looper.getMainLooper()).idle();
        answerApproval(Activity.RESULT_OK, true);
        assertTrue(capture.isReady());
        capture.unbindScreenCapture();
    }

    /** start() before approval: capture begins, with frames going to the capture, once the result is in. */
    @Test
    public void startBeforeApprovalCapturesWhenResultArrives() throws Exception {
        ScreenCapture bound = new ScreenCapture(app);
        bound.bindScreenCapture();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bound.start(1280, 720, 15));
        // A result handed over after start begins capturing at once, moving the state straight to
        // 2.
        assertTrue(bound.setIntentResult(projectionResult()));
        assertEquals(2, bound.getState());
        // The service and its listener list are private and are read by reflection.
        ScreenCaptureService service = ReflectionHelpers.getField(bound, "m_service");
        assertTrue(ReflectionHelpers.<List<?>>getField(service, "m_frame_listeners").contains(bound));
        bound.stop();
        awaitReady(bound);

        // Both before the service connects: the result handed over on connecting starts it.
        ScreenCapture unbound = new ScreenCapture(app);
        assertEquals(0, unbound.start(1280, 720, 15));
        assertTrue(unbound.setIntentResult(projectionResult()));
        unbound.bindScreenCapture();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, unbound.getState());
        // The service read from the first capture now lists the second one too, so both captures
        // use the same service.
        assertTrue(ReflectionHelpers.<List<?>>getField(service, "m_frame_listeners").contains(unbound));
        unbound.stop();
        awaitReady(unbound);
        // Both are unbound only at the end, after each stop has settled back to state 1.
        bound.unbindScreenCapture();
        unbound.unbindScreenCapture();
    }
}
