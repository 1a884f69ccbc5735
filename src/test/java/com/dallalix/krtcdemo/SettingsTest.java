/*
 * Drives the settings screen through Robolectric by clicking its statistics and parameter toggles,
 * resolution grid rows and layer-count rows, then Back, and checks what a reopened settings screen
 * and a live room show afterwards. The first test enters settings from the role screen, saves, and
 * reopens the screen. It then has a second client in room7 record the main video the app
 * publishes, and checks its layer count and size. The second test checks how the parameter toggle
 * enables the grid and layer rows, and what SPUtil holds after Back. Every test first waits for
 * BaseApp's SDK.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.core.callback.KrtcEventCallback;
import com.dallalix.krtcdemo.databinding.ActivitySettingBinding;
import com.dallalix.krtcdemo.utils.AccessTokenUtil;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.krtcdemo.view.SettingActivity;
import com.dallalix.sdk.api.KRtcClient;
import com.dallalix.sdk.api.KRtcEngine;
import com.dallalix.sdk.bean.JoinRoomParam;
import com.dallalix.sdk.bean.LoginParam;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A7: the settings screen's statistics and parameter toggles, resolution grid and layer rows,
 * saved on Back and read back by the settings screen and the live room.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws InterruptedException {
        // Drains BaseApp's pool after each test so a login or room task queued here cannot reach
        // the next test's application.
        TestSupport.awaitPoolIdle();
    }

    @Test
    public void savedOptionsReopenAndDriveTheLiveRoom() throws Exception {
        // awaitSdk returns only once kRtcDeviceManager is set, so app.kRtcClient can be used
        // below.
        BaseApp app = TestSupport.awaitSdk();
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, 270);
        StandInDevices.addMicrophone(7, AudioDeviceInfo.TYPE_BUILTIN_MIC, "mic");
        ActivityController<RoleActivity> role = Robolectric.buildActivity(RoleActivity.class).setup();
        // The app's own client logs in here; the later join of room7 from the role screen uses
        // this session.
        login(app.kRtcClient, "10000001");

        role.get().mBinding.settingButton.performClick();
        // open consumes the intent that the settings button started and fails unless it names
        // SettingActivity.
        ActivityController<SettingActivity> setting = open(role.get());
        ActivitySettingBinding b = binding(setting);
        // Each checkbox is clicked once from its default, row 2 and three layers are chosen, and
        // the reopened screen below must show exactly these.
        b.settingStatsCheckbox.performClick();
        b.settingParamCheckbox.performClick();
        row(b, 2).performClick();
        b.settingLayerCount3.performClick();
        pressBack(setting);
        assertTrue(setting.get().isFinishing());
        // The controller does not tear the finished activity down by itself, so the test drives
        // pause, stop and destroy.
        setting.pause().stop().destroy();

        // Built with no intent, this screen can only show the choices that Back saved, since
        // nothing carries them over.
        setting = Robolectric.buildActivity(SettingActivity.class).setup();
        b = binding(setting);
        assertTrue(b.settingStatsCheckbox.isActivated());
        assertTrue(b.settingParamCheckbox.isActivated());
        LiveRoom.idle();
        assertTrue(row(b, 2).isSelected());
        assertFalse(row(b, 0).isSelected());
        assertTrue(b.settingLayerCount3.isSelected());
        assertFalse(b.settingLayerCount1.isSelected());
        pressBack(setting);
        setting.pause().stop().destroy();

        // The watcher joins room7 before the app does, so it is already present when the live room
        // publishes its main video.
        AtomicReference<StreamParam> seen = new AtomicReference<>();
        KRtcClient watcher = watcher(seen);
        login(watcher, "20000002");
        watcher.JoinRoom(new JoinRoomParam("room7", 0));
        role.get().mBinding.roleRoomId.setText("room7");
        ((ViewGroup) role.get().mBinding.roleContentLayout).getChildAt(0).performClick();
        // awaitMain runs the main looper until the role screen has started something (at most 5
        // s); otherwise live stays null and assertNotNull fails.
        Intent live = SessionSupport.awaitMain(() -> shadowOf(role.get()).peekNextStartedActivity() != null)
                ? shadowOf(role.get()).getNextStartedActivity() : null;
        assertNotNull(live);
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, live).setup();
        // The Statistics view shows because the statistics toggle was saved on.
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.Statistics).getVisibility());
        assertTrue(SessionSupport.awaitMain(() -> seen.get() != null));
        // Three layers come from settingLayerCount3, and the test expects grid row 2 to publish
        // 1280x720.
        assertEquals(3, seen.get().getLayerCount());
        assertEquals(1280, seen.get().getWidth());
        assertEquals(720, seen.get().getHeight());

        // Both clients leave before the activities are destroyed, and the watcher's instance is
        // released last through KRtcEngine.
        watcher.leaveRoom();
        app.kRtcClient.leaveRoom();
        LiveRoom.idle();
        room.pause().stop().destroy();
        role.pause().stop().destroy();
        KRtcEngine.destroyRtcInstance(watcher);
    }

    @Test
    public void parameterToggleGatesTheGridAndLayerRows() throws Exception {
        TestSupport.awaitSdk();
        // A saved layer count of 2 is present before the screen opens, so the test can check that
        // it is hidden while parameters are off.
        SPUtil.put(Config.KEY_LAYERCOUNT, 2);
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivitySettingBinding b = binding(setting);
        LiveRoom.idle();
        // With the parameter toggle off, the rows are disabled and the saved layer count is not
        // shown as selected.
        assertFalse(row(b, 0).isEnabled());
        assertFalse(b.settingLayerCount2.isEnabled());
        assertFalse(b.settingLayerCount2.isSelected());

        // on: rows enabled, the saved layer count and resolution shown
        b.settingParamCheckbox.performClick();
        LiveRoom.idle();
        // Row 0 shows as selected although this test saved no resolution.
        assertTrue(row(b, 0).isEnabled() && row(b, 0).isSelected());
        assertTrue(b.settingLayerCount2.isEnabled() && b.settingLayerCount2.isSelected());
        // Choosing row 4 moves the single selection off row 0.
        row(b, 4).performClick();
        LiveRoom.idle();
        assertTrue(row(b, 4).isSelected());
        assertFalse(row(b, 0).isSelected());

        // the layer rows are one choice, each click saved at once
        b.settingLayerCount1.performClick();
        assertTrue(b.settingLayerCount1.isSelected());
        assertFalse(b.settingLayerCount2.isSelected() || b.settingLayerCount3.isSelected());
        // The layer choice reaches SPUtil without Back, unlike the toggles and the grid.
        assertEquals(1, SPUtil.getInt(Config.KEY_LAYERCOUNT));

        // off: nothing enabled or shown selected; Back saves the toggle and the grid's choice
        b.settingParamCheckbox.performClick();
        LiveRoom.idle();
        // Turning parameters off again clears both enabled and selected on the rows, yet Back
        // still saves grid row 4.
        assertFalse(row(b, 4).isEnabled() || row(b, 4).isSelected());
        assertFalse(b.settingLayerCount1.isEnabled() || b.settingLayerCount1.isSelected());
        pressBack(setting);
        assertFalse(SPUtil.getBoolean(Config.KEY_PARAM));
        // The statistics toggle was never clicked here, so it saves false.
        assertFalse(SPUtil.getBoolean(Config.KEY_STATS));
        assertEquals(4, SPUtil.getInt(Config.KEY_RESOLUTION));
        setting.pause().stop().destroy();
    }

    private static void login(KRtcClient client, String userId) throws Exception {
        // The token is signed for userId by AccessTokenUtil, and the client logs in to "standin"
        // with nickname "n" plus the id.
        String token = new AccessTokenUtil("krtcdemo", "krtcdemo-secret").build(userId, 1440000).toString();
        client.Login(new LoginParam("standin", userId, token, "n" + userId));
    }

    /** A second participant that notes the main video another member publishes. */
    private static KRtcClient watcher(AtomicReference<StreamParam> seen) {
        // Only onRemoteUserPublishStream acts, and each later main-video publish overwrites the
        // one before it in seen.
        KRtcClient client = KRtcEngine.createRtcInstance();
        client.init(new KrtcEventCallback() {
            @Override
            public void onLogin(int result, String userId) {
            }

            @Override
            public void onJoinRoom(int result, String roomId) {
            }

            @Override
            public void onLeaveRoom(int result) {
            }

            @Override
            public void onLocalStatistics(Statistics statistics) {
            }

            @Override
            public void onRemoteUserUnpublishStream(String userId, int streamType, int mediaIndex) {
            }

            @Override
            public void onRemoteUserPublishStream(String userId, StreamParam param) {
                // Only main video is kept, so an audio publish from the same member cannot fill
                // seen.
                if (param.getType() == STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO) {
                    seen.set(param);
                }
            }
        });
        return client;
    }

    private static ActivityController<SettingActivity> open(RoleActivity role) {
        // getNextStartedActivity removes the intent from the shadow's queue; with none started,
        // intent is null and the next line throws.
        Intent intent = shadowOf(role).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static ActivitySettingBinding binding(ActivityController<SettingActivity> c) {
        // The data-binding root is the first child of the content frame, which is where getBinding
        // looks.
        return DataBindingUtil.getBinding(((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0));
    }

    private static View row(ActivitySettingBinding b, int position) {
        // Idling first lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the assertion names that row.
        LiveRoom.idle();
        RecyclerView.ViewHolder holder = b.resolutionList.findViewHolderForAdapterPosition(position);
        assertNotNull("resolution row " + position, holder);
        return holder.itemView;
    }

    private static void pressBack(ActivityController<SettingActivity> c) {
        // A full press, down then up, is dispatched, followed by LiveRoom.idle() so that saving
        // has run before callers read SPUtil.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        LiveRoom.idle();
    }
}
