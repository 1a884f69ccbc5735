/*
 * Tests publishing from the live room as the app's user, while a LiveRoom.Remote in the same room
 * records what it sees, and checks tiles, toasts and the remote's events. Each test starts from
 * LiveRoom.host(), logs in on RoleActivity and enters LiveActivity as broadcaster or audience. It
 * then drives the screen by clicking layout buttons by their text. SDK results arrive later, so
 * checks on them go through LiveRoom.await rather than asserting at once. Remote events are plain
 * strings such as "publishes <userId> <type>", and the assertions build those same strings.
 */
package com.dallalix.krtcdemo;

import static com.dallalix.krtcdemo.LiveRoom.HOST_ID;
import static com.dallalix.krtcdemo.LiveRoom.REMOTE_ID;
import static com.dallalix.krtcdemo.LiveRoom.await;
import static com.dallalix.krtcdemo.LiveRoom.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dallalix.krtcdemo.adapter.VideoGridContainer;
import com.dallalix.krtcdemo.utils.ActivityLifecycle;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.stubs.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A9, A11, A12, A14: publishing from the live room, seen by a remote participant.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, passing or failing, so that the next test finds no room stay,
        // activities or pending pool work left over.
        LiveRoom.tearDown();
    }

    /** A9: preview tile, publish with the saved parameters, pause/resume, statistics, leave. */
    @Test
    public void broadcasterPublishesPausesShowsStatisticsAndLeaves() throws Exception {
        LiveRoom.host();
        // These preferences must be written before entering, because LiveActivity reads them when
        // it starts: statistics shown, saved stream parameters used, and three layers.
        SPUtil.put(Config.KEY_STATS, true);
        SPUtil.put(Config.KEY_PARAM, true);
        SPUtil.put(Config.KEY_LAYERCOUNT, 3);
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        RoleActivity role = LiveRoom.login();
        ActivityController<LiveActivity> controller = LiveRoom.enter(role, true);
        LiveActivity live = controller.get();

        VideoGridContainer grid = live.findViewById(R.id.live_group_video);
        // A broadcaster gets exactly one child, the local preview surface. getList stays empty
        // because it holds only the keys of remote tiles.
        assertEquals(1, grid.getChildCount());
        assertTrue(grid.getChildAt(0) instanceof GLSurfaceView);
        assertTrue(grid.getList().isEmpty());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.live_btn_mute_video).getVisibility());
        // Waits for the audio stream because the remote sees it last. By then the main video's
        // StreamParam is already stored in remote.seen.
        await("main video and audio published", () -> remote.saw("publishes " + HOST_ID + " STREAM_TYPE_AUDIO"));
        assertTrue(ShadowToast.showedToast("发布成功"));
        // The key joins the user id and the stream type with one space, the same form
        // Remote.onRemoteUserPublishStream uses when it stores the parameter.
        StreamParam main = remote.seen.get(HOST_ID + " STREAM_TYPE_MAIN_VIDEO");
        assertEquals(3, main.getLayerCount());
        assertEquals(30, main.getMaxFps());
        assertEquals(1258291, main.getMaxBitrate()); // the top of the three-layer bitrates

        Thread.sleep(100); // the pool task marks the stream published right after publishing audio
        // The second click finds the button by the same text, so the pause button keeps its label
        // while it toggles between pause and resume.
        click(live, "暂停发布");
        assertEquals("暂停发布成功", ShadowToast.getTextOfLatestToast());
        click(live, "暂停发布");
        assertEquals("恢复发布成功", ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, live.findViewById(R.id.Statistics).getVisibility());
        TextView sent = live.findViewById(R.id.statistics_bytes_sent);
        // Statistics are refreshed over time, so the label is polled until it holds a byte count
        // made only of digits.
        await("statistics", () -> sent.getText().toString().matches("累计发送\\(Byte\\):\\d+"));

        click(live, "离开");
        await("left", live::isFinishing);
        // Leaving is complete only after the remote has been told. After that, the main video's
        // unpublish event must already be in its list.
        await("others see the user leave", () -> remote.saw("left " + HOST_ID));
        assertTrue(remote.saw("unpublishes " + HOST_ID + " STREAM_TYPE_MAIN_VIDEO"));
        // Leaving clears the grid, including the local preview.
        assertEquals(0, grid.getChildCount());
        // Driving the controller through pause, stop and destroy returns the stack to
        // RoleActivity, which the next line checks as the current activity.
        controller.pause().stop().destroy();
        assertSame(role, ActivityLifecycle.getCurrent());
    }

    /** A11: an audience member starts their own broadcast and stops it. */
    @Test
    public void audienceStartsAndStopsBroadcast() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        VideoGridContainer grid = live.findViewById(R.id.live_group_video);
        // An audience member starts with no local preview, unlike the broadcaster in the test
        // above.
        assertEquals(0, grid.getChildCount());

        click(live, "开始直播");
        // The preview tile appears as soon as the click is handled, before any publish result
        // comes back.
        assertEquals(1, grid.getChildCount());
        await("broadcast", () -> remote.saw("publishes " + HOST_ID + " STREAM_TYPE_AUDIO"));
        assertTrue(remote.saw("publishes " + HOST_ID + " STREAM_TYPE_MAIN_VIDEO"));
        assertTrue(ShadowToast.showedToast("发布成功"));

        Thread.sleep(100); // the pool task marks the stream published right after publishing audio
        // The same button stops the broadcast. Its tile is removed at once, while the unpublish
        // events and the result toast are awaited.
        click(live, "开始直播");
        assertEquals(0, grid.getChildCount());
        await("broadcast stopped", () -> remote.saw("unpublishes " + HOST_ID + " STREAM_TYPE_AUDIO"));
        assertTrue(remote.saw("unpublishes " + HOST_ID + " STREAM_TYPE_MAIN_VIDEO"));
        // This toast comes from an asynchronous result, so it is polled instead of being read
        // right away.
        await("toast", () -> "取消发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A12: screen sharing publishes the dual stream the other participant sees, and stops it. */
    @Test
    public void screenShareStartsAndStops() throws Exception {
        BaseApp app = LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();

        click(live, "屏幕共享");
        assertTrue(ShadowToast.showedToast("开启屏幕共享功能"));
        // Checked in this order: the toast announcing the share comes first, and the publish
        // result toast is the latest one shown.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        await("dual video seen", () -> remote.seen.containsKey(HOST_ID + " STREAM_TYPE_DUAL_VIDEO"));
        StreamParam dual = remote.seen.get(HOST_ID + " STREAM_TYPE_DUAL_VIDEO");
        assertEquals(3200000, dual.getMaxBitrate());
        // The shared stream's width must equal the display width in pixels, read from the same app
        // resources.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, dual.getWidth());

        click(live, "屏幕共享");
        assertTrue(ShadowToast.showedToast("取消屏幕分享功能"));
        assertEquals("取消发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(remote.saw("unpublishes " + HOST_ID + " STREAM_TYPE_DUAL_VIDEO"));
    }

    /** A14: full screen hides the leave button, the publishers list and the bottom bar. */
    @Test
    public void fullScreenTogglesTheControls() throws Exception {
        LiveRoom.host();
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        // These three controls are switched together. Full screen sets them to INVISIBLE, not
        // GONE, so they keep their place in the layout.
        int[] controls = {R.id.leave_room, R.id.publisher_list, R.id.bottom_container};

        click(live, "全屏");
        assertEquals("开启全屏", ShadowToast.getTextOfLatestToast());
        for (int id : controls) {
            assertEquals(View.INVISIBLE, live.findViewById(id).getVisibility());
        }
        click(live, "全屏");
        assertEquals("关闭全屏", ShadowToast.getTextOfLatestToast());
        for (int id : controls) {
            assertEquals(View.VISIBLE, live.findViewById(id).getVisibility());
        }
    }

    /** Pausing asks for nothing before the main video is published. */
    @Test
    public void pauseOnlyAfterPublish() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();

        // As an audience member with no broadcast started, there is no main video, so the click
        // only shows a toast.
        click(live, "暂停发布");
        assertEquals("未有视频发布", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("暂停发布成功"));
        // Nothing may have been sent to the room either: the remote saw no main video from this
        // user.
        assertFalse(remote.saw("publishes " + HOST_ID + " STREAM_TYPE_MAIN_VIDEO"));
    }

    /** The platform removes the broadcaster, then dissolves the room the user joined again. */
    @Test
    public void platformEndsTheStay() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        RoleActivity role = LiveRoom.login();
        ActivityController<LiveActivity> live = LiveRoom.enter(role, true);
        await("published", () -> remote.saw("publishes " + HOST_ID + " STREAM_TYPE_AUDIO"));

        // The server call returns true when it acted. The app must react on its own, by finishing
        // LiveActivity and showing the removal toast.
        assertTrue(StandInServer.removeUser(HOST_ID));
        await("left after removal", live.get()::isFinishing);
        assertTrue(ShadowToast.showedToast("被管理员请出房间"));
        assertTrue(remote.saw("left " + HOST_ID));
        live.pause().stop().destroy();

        // The user enters the same room again as audience from the same RoleActivity, this time to
        // be removed by dissolving the room.
        LiveActivity again = LiveRoom.enter(role, false).get();
        assertTrue(StandInServer.dissolveRoom(LiveRoom.ROOM));
        await("left the dissolved room", again::isFinishing);
        assertTrue(ShadowToast.showedToast("房间被解散"));
        // The remote's own leave, recorded with its result code, is the last event it receives
        // once the room is dissolved.
        assertEquals("leave 2", remote.events.get(remote.events.size() - 1));
        // Only LiveActivity closes. The role screen stays open, so the user can join again.
        assertFalse(role.isFinishing());
    }
}
