/*
 * Tests the incoming call flow on the room screen. Before each test RoleActivity is opened and
 * alice logs in; then the server places a call, which should show InComingDialog. call waits until
 * the dialog and its view exist. dialog looks the fragment up by tag on every call, because
 * recreation gives role a new fragment manager. Accepting starts LiveActivity in the audience role
 * and announces alice to the host peer, while refusing, or a cancel from the server, closes the
 * dialog without joining.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallalix.krtcdemo.view.InComingDialog;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.Peer;
import com.dallalix.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A6: the platform calls the user into a room; the room screen's dialog accepts or refuses. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Kept so a test can recreate the screen; role is then reassigned to the new instance, which
     * dialog reads.
     */
    private ActivityController<RoleActivity> controller;
    private RoleActivity role;

    @Before
    public void setUp() throws Exception {
        BaseApp app = TestSupport.awaitSdk();
        controller = Robolectric.buildActivity(RoleActivity.class).setup();
        role = controller.get();
        // Every test acts as alice, the user the server calls.
        SessionSupport.login(app, "alice");
    }

    @After
    public void tearDown() throws InterruptedException {
        SessionSupport.clearActivities();
    }

    /** Places the call and waits for the dialog; its view. */
    private View call(String roomId, String roomName) throws Exception {
        // The server must report that the call was placed for alice.
        assertTrue(StandInServer.placeCall("alice", roomId, roomName));
        assertTrue(SessionSupport.awaitMain(() -> dialog() != null && dialog().getView() != null));
        return dialog().getView();
    }

    private InComingDialog dialog() {
        return (InComingDialog) role.getSupportFragmentManager().findFragmentByTag(InComingDialog.TAG);
    }

    @Test
    public void acceptedCallJoinsTheRoomAsAudience() throws Exception {
        // bob is in r6 first and records the room callbacks, so his onRemoteUserJoinRoom text
        // shows who joined.
        Peer host = Peer.inRoom("bob", "r6");
        View view = call("r6", "Weekly");
        assertEquals("房间ID:r6", ((TextView) view.findViewById(R.id.room_id)).getText().toString());
        assertEquals("房间名:Weekly", ((TextView) view.findViewById(R.id.room_name)).getText().toString());
        view.findViewById(R.id.accept).performClick();
        Intent live = SessionSupport.awaitStarted(LiveActivity.class);
        // Role 2 is the value the audience button gives in JoinRoomTest; 0 is returned only if the
        // extra is missing.
        assertEquals(2, live.getIntExtra("Role", 0));
        // Accepting removes the dialog.
        assertNull(dialog());
        assertEquals("alice alice-nick", host.text("onRemoteUserJoinRoom"));
    }

    @Test
    public void refusedOrCancelledCallClosesTheDialog() throws Exception {
        Peer host = Peer.inRoom("bob", "r6");
        call("r6", "Weekly").findViewById(R.id.refuse).performClick();
        // The dialog closes asynchronously, so its absence is polled.
        assertTrue(SessionSupport.awaitMain(() -> dialog() == null));

        call("r6", "Weekly");
        assertTrue(StandInServer.cancelCall("alice"));
        assertTrue(SessionSupport.awaitMain(() -> dialog() == null));
        // Neither the refusal nor the cancel made alice join, so bob saw no join.
        assertNull(host.text("onRemoteUserJoinRoom"));
    }

    /** The call's dialog comes back when the screen is re-created (e.g. rotated) and still closes on cancel. */
    @Test
    public void callDialogOutlivesRecreation() throws Exception {
        Peer.inRoom("bob", "r6");
        call("r6", "Weekly");
        // role is reassigned because dialog searches the new activity's fragment manager.
        role = controller.recreate().get();
        assertTrue(SessionSupport.awaitMain(() -> dialog() != null && dialog().getView() != null));
        assertEquals("房间名:Weekly", ((TextView) dialog().getView().findViewById(R.id.room_name)).getText().toString());
        assertTrue(StandInServer.cancelCall("alice"));
        assertTrue(SessionSupport.awaitMain(() -> dialog() == null));
    }
}
