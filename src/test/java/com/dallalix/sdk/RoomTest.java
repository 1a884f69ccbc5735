/*
 * Checks room membership as the callbacks report it: members seeing each other join and leave, and
 * the join rules. It covers leaving by request, logout, removal or dissolution. It also covers
 * calls placed through StandInServer that a peer accepts, refuses or sees cancelled.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** S3: joining and leaving rooms, seeing others come and go, answering the platform's calls. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSdk();
    }

    @Test
    public void membersSeeEachOtherAndCallsAreAnswered() {
        Peer alice = Peer.inRoom("alice", "r1");
        Peer bob = Peer.inRoom("bob", "r1");
        // Each side sees the other once, as "userId nickname" with the "-nick" nickname that
        // Peer.login sets.
        assertEquals(Collections.singletonList("bob bob-nick"), alice.all("onRemoteUserJoinRoom"));
        assertEquals(Collections.singletonList("alice alice-nick"), bob.all("onRemoteUserJoinRoom"));

        bob.client.leaveRoom();
        assertEquals("0", bob.text("onLeaveRoom"));
        assertEquals("bob", alice.text("onRemoteUserLeaveRoom"));

        assertTrue(StandInServer.placeCall("bob", "r2", "Board"));
        assertEquals("r2 Board", bob.text("onIncomingCall"));
        // Accepting puts bob in room r2, which carol sees when she joins it.
        bob.client.replyCall(true, "r2");
        assertEquals("true r2 Board 0", bob.text("onReplyCall"));
        Peer carol = Peer.inRoom("carol", "r2");
        assertEquals("bob bob-nick", carol.text("onRemoteUserJoinRoom"));
    }

    @Test
    public void joinNeedsALoginARoomIdAndNoRoomYet() {
        Peer alice = new Peer();
        // Each join result traced in order: -3 without login, -1 for an empty room id, 0 for the
        // first room, and -2 for any join while already in a room.
        assertEquals(-3, alice.join("r1"));
        alice.login("alice");
        assertEquals(-1, alice.join(""));
        assertEquals(0, alice.join("r1"));
        assertEquals(-2, alice.join("r1"));
        assertEquals(-2, alice.join("r9"));
        alice.client.leaveRoom();
        // A second leave outside a room still reports 0.
        alice.client.leaveRoom();
        assertEquals(Arrays.asList("0", "0"), alice.all("onLeaveRoom"));
        assertEquals(0, alice.join("r9"));
    }

    @Test
    public void leavingByLogoutRemovalOrDissolution() {
        Peer alice = Peer.inRoom("alice", "r1");
        Peer bob = Peer.inRoom("bob", "r1");
        Peer carol = Peer.inRoom("carol", "r1");
        alice.client.Logout();
        assertEquals("0", alice.text("onLogout"));
        assertEquals("alice", bob.text("onRemoteUserLeaveRoom"));

        assertTrue(StandInServer.removeUser("bob"));
        // onLeaveRoom's argument tells how the room was left: 0 after leaveRoom, 1 after removal
        // here, 2 after dissolution below.
        assertEquals("1", bob.text("onLeaveRoom"));
        assertEquals(Arrays.asList("alice", "bob"), carol.all("onRemoteUserLeaveRoom"));

        assertEquals(0, bob.join("r1"));
        assertTrue(StandInServer.dissolveRoom("r1"));
        assertEquals("2", bob.text("onLeaveRoom"));
        assertEquals("2", carol.text("onLeaveRoom"));
        assertEquals(0, bob.join("r2"));
    }

    @Test
    public void callsCancelledOrRefused() {
        Peer bob = new Peer();
        bob.login("bob");
        StandInServer.placeCall("bob", "r2", "Board");
        assertTrue(StandInServer.cancelCall("bob"));
        assertEquals("r2 Board", bob.text("onCancelCall"));
        // Replying after the call was cancelled gives -1.
        bob.client.replyCall(true, "r2");
        assertEquals("true r2 Board -1", bob.text("onReplyCall"));

        StandInServer.placeCall("bob", "r2", "Board");
        bob.client.replyCall(false, "r2");
        assertEquals("false r2 Board 0", bob.text("onReplyCall"));
        // Refusing leaves bob outside any room, so joining r3 succeeds.
        assertEquals(0, bob.join("r3"));
    }
}
