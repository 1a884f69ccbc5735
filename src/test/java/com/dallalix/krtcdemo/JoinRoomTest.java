/*
 * Joins a room from RoleActivity by typing an id and clicking the first or second child of the
 * role content layout. A logged-in alice joins r4 first as broadcaster and then, after leaving, as
 * audience; a peer bob already in r4 sees each join, and the Role extra is 1 or 2 to match. The
 * second test checks the toasts for an empty id, a join before login, and a second join while
 * already in a room.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A4: joining a room from the room screen as broadcaster or audience. */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomTest {
    private BaseApp app;
    private RoleActivity role;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.awaitSdk();
        role = Robolectric.buildActivity(RoleActivity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        SessionSupport.clearActivities();
    }

    /** Types the room id and presses "主播加入" (broadcaster) or "观众加入" (audience). */
    private void join(String roomId, boolean broadcaster) {
        role.mBinding.roleRoomId.setText(roomId);
        // Child 0 is the broadcaster button and child 1 the audience button, so the order of the
        // layout's children matters here.
        role.mBinding.roleContentLayout.getChildAt(broadcaster ? 0 : 1).performClick();
    }

    @Test
    public void joinAsBroadcasterThenAsAudience() throws Exception {
        Peer remote = Peer.inRoom("bob", "r4");
        SessionSupport.login(app, "alice");
        join("r4", true);
        Intent live = SessionSupport.awaitStarted(LiveActivity.class);
        assertEquals(1, live.getIntExtra("Role", 0));
        assertEquals("加入房间成功", ShadowToast.getTextOfLatestToast());
        assertEquals("alice alice-nick", remote.text("onRemoteUserJoinRoom"));

        // Leaving first lets the second join go ahead; otherwise it is refused as a repeated join,
        // as the other test shows.
        app.kRtcClient.leaveRoom();
        join("r4", false);
        live = SessionSupport.awaitStarted(LiveActivity.class);
        assertEquals(2, live.getIntExtra("Role", 0));
        // bob has now seen alice join twice.
        assertEquals(2, remote.all("onRemoteUserJoinRoom").size());
    }

    @Test
    public void emptyRoomIdOrRefusedJoinToasts() throws Exception {
        // The empty-id check answers at once, without waiting.
        join("", true);
        assertEquals("请先输入会议ID", ShadowToast.getTextOfLatestToast());
        join("r4", false);
        // A join before login is refused asynchronously, so the toast is polled before its exact
        // text is checked.
        assertTrue(SessionSupport.awaitMain(() -> ShadowToast.getTextOfLatestToast().startsWith("加入房间失败")));
        assertEquals("加入房间失败,error:未注册平台", ShadowToast.getTextOfLatestToast());

        SessionSupport.login(app, "alice");
        join("r4", true);
        SessionSupport.awaitStarted(LiveActivity.class);
        // Joining r5 while still in r4 is refused.
        join("r5", true);
        assertTrue(SessionSupport.awaitMain(() -> ShadowToast.getTextOfLatestToast().startsWith("加入房间失败")));
        assertEquals("加入房间失败,error:重复加入", ShadowToast.getTextOfLatestToast());
    }
}
