/*
 * Tests what other participants and the platform publish, as the live room shows it. One or more
 * LiveRoom.Remote clients publish streams. The tests read the publishers list through its adapter
 * and open a row's SelectDialog by clicking the first row. From the dialog they subscribe, pause,
 * switch layer or cancel, and check the grid's keys and the toasts. Remote tiles have a key per
 * user and stream: main video and dual video of one user get different keys, and the composed
 * picture has its own key. The last test exercises VideoGridContainer on its own, covering how
 * keys are kept and how tiles are laid out.
 */
package com.dallalix.krtcdemo;

import static com.dallalix.krtcdemo.LiveRoom.REMOTE_ID;
import static com.dallalix.krtcdemo.LiveRoom.await;
import static com.dallalix.krtcdemo.LiveRoom.click;
import static com.dallalix.krtcdemo.LiveRoom.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.adapter.PublisherAdapter;
import com.dallalix.krtcdemo.adapter.VideoGridContainer;
import com.dallalix.krtcdemo.core.callback.KrtcEventCallback;
import com.dallalix.krtcdemo.model.PublisherModel;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.SelectDialog;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.MainVideoStreamParam;
import com.dallalix.sdk.constant.RESOLUTION;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A10, A13: what another participant and the platform publish, as the live room's publishers
 * list, its row dialog and the video grid show it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStreamTest {

    @After
    public void tearDown() throws InterruptedException {
        LiveRoom.tearDown();
    }

    /**
     * A10: a user who was publishing before the app's user came in gets a row; the row dialog
     * subscribes main and dual video, pauses, resumes, switches layer, cancels.
     */
    @Test
    public void publishersListAndRowDialog() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        // Publishes before the app's user enters, so the row must come from the streams already in
        // the room rather than from a live publish callback.
        remote.client.setMainVideoStreamParam(new MainVideoStreamParam(3, RESOLUTION.RESOLUTION_1280x720, 30,
                new int[]{491520, 737280, 1258291}, 0));
        remote.client.publishMainVideoStream(0);
        remote.client.publishAudioStream();
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        VideoGridContainer grid = live.findViewById(R.id.live_group_video);
        await("the row of the streams already published", () -> rows(live).size() == 1);

        SelectDialog dialog = openRow(live);
        // The remote has no dual stream yet, so the dialog hides that choice.
        assertEquals(View.GONE, dialog.mBinding.dualVideoLayout.getVisibility());
        dialog.mBinding.mainVideoLayout.performClick();
        await("main video subscribed", () -> ShadowToast.showedToast("订阅成功主流,UserId:" + REMOTE_ID));
        // Subscribing adds a tile whose key is the remote user's main-video key.
        assertEquals(Collections.singletonList(1234), grid.getList());

        dialog = openRow(live);
        // Once main video is subscribed, the main choice is hidden and the layer and pause
        // controls are offered instead.
        assertEquals(View.GONE, dialog.mBinding.mainVideoLayout.getVisibility());
        assertEquals("暂停订阅", dialog.mBinding.selectPausePlaySubscribe.getText().toString());
        assertEquals("320*180", dialog.mBinding.subscribeLayout0Title.getText().toString());
        assertEquals("1280*720", dialog.mBinding.subscribeLayout2Title.getText().toString());
        // Picks the middle layer, whose title is between the two checked above. The update result
        // is awaited only by running the looper once.
        dialog.mBinding.subscribeLayout1.performClick();
        idle();
        assertEquals("更新分辨率成功", ShadowToast.getTextOfLatestToast());

        openRow(live).mBinding.pausePlaySubscribeLayout.performClick();
        idle();
        assertEquals("暂停订阅成功", ShadowToast.getTextOfLatestToast());
        dialog = openRow(live);
        // A paused subscription changes the button's text, and the next click on the same button
        // resumes it.
        assertEquals("恢复订阅", dialog.mBinding.selectPausePlaySubscribe.getText().toString());
        dialog.mBinding.pausePlaySubscribeLayout.performClick();
        idle();
        assertEquals("恢复订阅成功", ShadowToast.getTextOfLatestToast());

        openRow(live).mBinding.cancelSubscribeLayout.performClick();
        // Cancelling removes the tile at once, while the unsubscribe result toast is awaited.
        assertTrue(grid.getList().isEmpty());
        await("unsubscribed", () -> ShadowToast.showedToast("取消订阅成功"));

        remote.client.publishDualVideoStream();
        idle();
        // The dual stream joins the user's existing row instead of making a second one.
        assertEquals(1, rows(live).size());
        openRow(live).mBinding.dualVideoLayout.performClick();
        await("dual video subscribed", () -> ShadowToast.showedToast("订阅成功辅流,UserId:" + REMOTE_ID));
        // The dual tile's key differs from the main one (100001234 as against 1234), so both could
        // be on screen together.
        assertEquals(Collections.singletonList(100001234), grid.getList());

        remote.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO, 0);
        idle();
        // An unpublish drops the subscribed tile and clears the row's dual flag. The row stays
        // while main video is still published.
        assertTrue(grid.getList().isEmpty());
        assertFalse(rows(live).get(0).isDualVideo());
        remote.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0);
        idle();
        // With no video left the row goes, even though the audio stream is still published.
        assertTrue(rows(live).isEmpty());
    }

    /** A13: mixed audio reaches the user while on; the composed picture once the platform has one. */
    @Test
    public void mixedAudioAndComposedPicture() throws Exception {
        LiveRoom.host();
        SPUtil.put(Config.KEY_STATS, true);
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        VideoGridContainer grid = live.findViewById(R.id.live_group_video);
        TextView received = live.findViewById(R.id.statistics_bytes_received);
        remote.client.publishAudioStream();
        // 320 bytes of frame data, filled with a non-zero byte, so the received counter below
        // should read exactly 320 after one frame.
        byte[] pcm = new byte[320];
        Arrays.fill(pcm, (byte) 0x40);

        click(live, "混音");
        assertEquals("开启混音功能", ShadowToast.getTextOfLatestToast());
        remote.client.sendAudioFrameData(new AudioFrameData(pcm, pcm.length, 1, 16000, 16));
        // The statistics label counts the mixed audio bytes received, so one frame raises it from
        // 0 to 320.
        await("mixed audio received", () -> received.getText().toString().equals("累计接收(Byte):320"));
        click(live, "混音");
        assertEquals("关闭混音功能", ShadowToast.getTextOfLatestToast());
        remote.client.sendAudioFrameData(new AudioFrameData(pcm, pcm.length, 1, 16000, 16));
        // With mixing off, the second frame must not be counted. The wait lets any delivery of it
        // reach the label, and the check then finds it still at 320.
        Thread.sleep(1200);
        idle();
        assertEquals("累计接收(Byte):320", received.getText().toString());

        click(live, "画面合成");
        // Before the platform has a composed picture, the click only shows a toast.
        assertEquals("平台未开启画面合成", ShadowToast.getTextOfLatestToast());
        // The room's composed picture is started on the server. The idle lets the app receive that
        // notice before the next click.
        assertTrue(StandInServer.startComposedPicture(LiveRoom.ROOM, 1280, 720, 25, 2048));
        idle();
        click(live, "画面合成");
        assertTrue(ShadowToast.showedToast("开始订阅画面合成"));
        // The composed picture's tile, key 99, is added as soon as the click is handled. Its
        // subscribe result is awaited after.
        assertEquals(Collections.singletonList(99), grid.getList());
        await("composed picture subscribed", () -> ShadowToast.showedToast("订阅成功画面合成"));
        click(live, "画面合成");
        assertTrue(ShadowToast.showedToast("取消订阅画面合成"));
        // The third click unsubscribes: the tile goes at once and the result toast follows.
        assertTrue(grid.getList().isEmpty());
        await("composed picture dropped", () -> ShadowToast.showedToast("取消订阅成功"));
    }

    /**
     * A row is kept while its user still publishes video and dropped with the last stream; an
     * unpublish of a user without a row changes nothing.
     */
    @Test
    public void publisherRowsKeptOrDropped() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        remote.client.publishMainVideoStream(0);
        remote.client.publishDualVideoStream();
        await("row", () -> rows(live).size() == 1);
        assertTrue(rows(live).get(0).isMainVideo() && rows(live).get(0).isDualVideo());
        openRow(live).mBinding.mainVideoLayout.performClick();
        await("main video subscribed", () -> ShadowToast.showedToast("订阅成功主流,UserId:" + REMOTE_ID));
        // Feeds an unpublish for a user id with no row straight into a new KrtcEventCallback. The
        // existing row must keep its main video flags and subscription.
        new KrtcEventCallback().onRemoteUserUnpublishStream("9900005678", STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO.ordinal(), 0);
        idle();
        assertTrue(rows(live).get(0).isMainVideo() && rows(live).get(0).isAlreadySubMainVideo());

        remote.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0);
        idle();
        PublisherModel row = rows(live).get(0);
        // Unpublishing main video clears both its published flag and its subscribed flag. The row
        // stays because dual video is still published.
        assertFalse(row.isMainVideo() || row.isAlreadySubMainVideo());
        assertTrue(row.isDualVideo());
        remote.client.publishMainVideoStream(0);
        idle();
        // Publishing main video again brings the main choice back into the row's dialog.
        assertEquals(View.VISIBLE, openRow(live).mBinding.mainVideoLayout.getVisibility());
        remote.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO, 0);
        remote.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0);
        idle();
        // With both video streams gone the row is dropped.
        assertTrue(rows(live).isEmpty());
    }

    /** Pausing a user who publishes only a dual stream pauses that stream alone. */
    @Test
    public void dualOnlyPublisherPauses() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        remote.client.publishDualVideoStream();
        await("row", () -> rows(live).size() == 1);
        openRow(live).mBinding.dualVideoLayout.performClick();
        await("dual video subscribed", () -> ShadowToast.showedToast("订阅成功辅流,UserId:" + REMOTE_ID));

        openRow(live).mBinding.pausePlaySubscribeLayout.performClick();
        idle();
        assertTrue(ShadowToast.showedToast("暂停订阅成功"));
        // The pause applies to the subscribed dual stream, and the row is marked as not playing.
        assertFalse(rows(live).get(0).isPlay());
    }

    /**
     * User ...1234 shares its screen next to user ...1235's main video: each tile has a key of its
     * own, and dropping the share keeps 1234's audio, which came with its main video.
     */
    @Test
    public void neighbourTilesAndDroppedShare() throws Exception {
        LiveRoom.host();
        SPUtil.put(Config.KEY_STATS, true);
        LiveRoom.Remote sharer = new LiveRoom.Remote(REMOTE_ID);
        LiveRoom.Remote next = new LiveRoom.Remote("9900001235");
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();
        VideoGridContainer grid = live.findViewById(R.id.live_group_video);
        TextView received = live.findViewById(R.id.statistics_bytes_received);
        sharer.client.publishMainVideoStream(0);
        sharer.client.publishAudioStream();
        sharer.client.publishDualVideoStream();
        next.client.publishMainVideoStream(0);
        // All four conditions are needed: each publish arrives on its own, and the tiles are
        // rendered only from rows that are complete.
        await("rows", () -> row(live, REMOTE_ID) != null && row(live, REMOTE_ID).isMainVideo()
                && row(live, REMOTE_ID).isDualVideo() && row(live, "9900001235") != null);
        PublisherModel share = row(live, REMOTE_ID);
        // Renders the tiles directly from the rows' parameters instead of subscribing through the
        // dialog.
        live.renderRemoteUser(REMOTE_ID, share.getMainStreamParam());
        live.renderRemoteUser(REMOTE_ID, share.getDualStreamParam());
        live.renderRemoteUser("9900001235", row(live, "9900001235").getMainStreamParam());
        // Keys come from the last eight digits of each user id: 1234 and 1235 for the two main
        // videos, 100001234 for 1234's dual.
        assertEquals(Arrays.asList(1234, 100001234, 1235), grid.getList());

        // Only the dual tile goes, and the neighbour's 1235 keeps its place in the list.
        live.removeRemoteUser(REMOTE_ID, share.getDualStreamParam());
        assertEquals(Arrays.asList(1234, 1235), grid.getList());
        // Waits for the pool work started by the removal before sending audio, so the check below
        // runs after that work has finished.
        TestSupport.awaitPoolIdle();
        byte[] pcm = new byte[320];
        sharer.client.sendAudioFrameData(new AudioFrameData(pcm, pcm.length, 1, 16000, 16));
        // 1234's audio came with its main video, so it is still received after the share is
        // dropped: one 320-byte frame raises the counter to 320.
        await("1234's audio received", () -> received.getText().toString().equals("累计接收(Byte):320"));
    }

    /** A row dialog open while the room screen is re-created (e.g. rotated) closes. */
    @Test
    public void rowDialogClosesOnRecreation() throws Exception {
        LiveRoom.host();
        LiveRoom.Remote remote = new LiveRoom.Remote(REMOTE_ID);
        ActivityController<LiveActivity> controller = LiveRoom.enter(LiveRoom.login(), false);
        remote.client.publishMainVideoStream(0);
        await("row", () -> rows(controller.get()).size() == 1);
        // Opens the dialog on the first instance. recreate() then builds a new LiveActivity.
        openRow(controller.get());
        LiveActivity live = controller.recreate().get();
        idle();
        // No fragment with the dialog's tag may be left in the new instance's fragment manager.
        assertNull(live.getSupportFragmentManager().findFragmentByTag("SelectDialog"));
    }

    /**
     * The grid keeps the local preview apart from remote tiles under the same key, replaces a
     * tile added again under its key, and lays n tiles out in ceil(sqrt(n)) columns.
     */
    @Test
    public void videoGridKeys() throws InterruptedException {
        Context context = TestSupport.awaitSdk();
        VideoGridContainer grid = new VideoGridContainer(context, null);
        GLSurfaceView local = new GLSurfaceView(context);
        GLSurfaceView first = new GLSurfaceView(context);
        GLSurfaceView again = new GLSurfaceView(context);
        // Local and remote surfaces are tracked apart, so key 0 is used here by the local preview
        // and by a remote tile at once.
        grid.addUserVideoSurface(0, local, true);
        grid.addUserVideoSurface(0, new GLSurfaceView(context), false);
        grid.addUserVideoSurface(1234, first, false);
        // Adding 1234 again replaces its tile: the first surface leaves the grid and the key keeps
        // its single entry.
        grid.addUserVideoSurface(1234, again, false);
        grid.addUserVideoSurface(99, new GLSurfaceView(context), false);
        // The list holds only remote keys in the order they were first added. The child count also
        // includes the local preview, giving 4.
        assertEquals(Arrays.asList(0, 1234, 99), grid.getList());
        assertEquals(4, grid.getChildCount());
        assertNull(first.getParent());

        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Four tiles give ceil(sqrt(4)) = 2 columns and 2 rows. In 400 by 300 each tile is 400 / 2
        // = 200 wide and 300 / 2 = 150 tall.
        grid.layout(0, 0, 400, 300);
        assertEquals(200, local.getWidth());
        assertEquals(150, again.getHeight());
        // The third tile sits at index 2: 2 / 2 = row 1 and 2 % 2 = column 0, so its top is 1 ×
        // 150 and its left is 0.
        assertEquals(150, again.getTop()); // third of four tiles: first column, second row
        assertEquals(0, again.getLeft());

        grid.removeUserVideo(0, true);
        // Removing the local preview keeps the remote key 0 in the list. Removing key 5, which is
        // not there, changes nothing.
        grid.removeUserVideo(5, false);
        assertNull(local.getParent());
        assertEquals(Arrays.asList(0, 1234, 99), grid.getList());
    }

    /**
     * Reads the adapter's own list, so the tests see rows as the app holds them, whether or not
     * they are laid out.
     */
    private static List<PublisherModel> rows(LiveActivity live) {
        RecyclerView list = live.findViewById(R.id.publisher_list);
        return ((PublisherAdapter) list.getAdapter()).getList();
    }

    /**
     * Linear search by full user id. It returns null when the user has no row, which the await
     * above relies on.
     */
    private static PublisherModel row(LiveActivity live, String userId) {
        for (PublisherModel row : rows(live)) {
            if (row.getUserId().equals(userId)) {
                return row;
            }
        }
        return null;
    }

    /** Clicks the first row of the publishers list and returns the dialog it opens. */
    private static SelectDialog openRow(LiveActivity live) {
        RecyclerView list = live.findViewById(R.id.publisher_list);
        // A RecyclerView creates no child views until it is measured and laid out, so this gives
        // row 0 a view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.getChildAt(0).performClick();
        // Runs the click handler's posted work so that the dialog fragment is added before it is
        // looked up.
        idle();
        // Returns null if no dialog was shown. Each call opens a new dialog, which is why the
        // tests reopen the row before each action.
        return (SelectDialog) live.getSupportFragmentManager().findFragmentByTag("SelectDialog");
    }
}
