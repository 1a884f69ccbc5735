/*
 * Walks the device section of the settings screen. Each test waits for the SDK, registers fake
 * cameras, microphones or speakers, opens SettingActivity with open, and then drives it only
 * through clicks. choose picks a device type in SelectDeviceDialog, pickCurrent taps a row of
 * SelectCurrentDeviceDialog, and shown finds an open dialog after idling. After each step the
 * tests check which buttons are enabled and which toast appeared. SDK log lines under
 * KrtcLogCallback.TAG confirm that device tests started and stopped, and litCells measures the
 * microphone level by drawing the meter, which is why native graphics mode is on.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dallalix.krtcdemo.core.callback.KrtcLogCallback;
import com.dallalix.krtcdemo.databinding.ActivitySettingBinding;
import com.dallalix.krtcdemo.databinding.DialogStartCameraTestBinding;
import com.dallalix.krtcdemo.databinding.DialogStartMicTestBinding;
import com.dallalix.krtcdemo.view.SelectCurrentDeviceDialog;
import com.dallalix.krtcdemo.view.SelectDeviceDialog;
import com.dallalix.krtcdemo.view.SettingActivity;
import com.dallalix.krtcdemo.view.StartCameraTestDialog;
import com.dallalix.krtcdemo.view.StartMicTestDialog;
import com.dallalix.sdk.api.KRtcDeviceManager;
import com.dallalix.sdk.bean.DeviceList;
import com.dallalix.sdk.constant.DEVICETYPE;
import com.dallalix.stubs.StandInDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * A8: the device part of the settings screen: device lists, the current device, and the camera
 * and microphone tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingsTest {

    /**
     * Set by open and replaced by recreate; tearDown destroys the controller only if the test
     * opened the screen.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;
    /**
     * The binding of the content view's first child; it is looked up again after every recreation
     * because the old views belong to the destroyed activity.
     */
    private ActivitySettingBinding b;

    @After
    public void tearDown() throws InterruptedException {
        // Waits for pooled background work to finish before removing the fake audio source, then
        // takes the activity through pause, stop and destroy.
        TestSupport.awaitPoolIdle();
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listsSetsGetsAndTestsDevices() throws Exception {
        // Camera permission is granted on the application before the screen opens.
        shadowOf(TestSupport.awaitSdk()).grantPermissions(Manifest.permission.CAMERA);
        // Camera id 1 and microphone id 7 reappear in the SDK log lines checked below.
        StandInDevices.addCamera("1", CameraCharacteristics.LENS_FACING_BACK, 90);
        StandInDevices.addMicrophone(7, AudioDeviceInfo.TYPE_BUILTIN_MIC, "Mic A");
        // a square wave at a fifth of full scale: level 20, shown halved as 10 of 15 cells
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes little-endian 16-bit samples alternating +6554 and -6554; 6554 is 32768 /
                // 5 rounded, a fifth of full scale. The loop counts from 0 and adds offset when
                // writing.
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) ((i / 2) % 2 == 0 ? 6554 : -6554);
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        open();

        choose(b.settingGetDeviceList, R.id.select_device_mic);
        assertTrue(b.settingSetCurrentDevice.isEnabled());
        // Picking row 0 makes Mic A current: the success toast appears, and only the microphone
        // test button becomes enabled.
        assertTrue(pickCurrent(0).startsWith("麦克风_Mic A"));
        assertEquals("指定当前设备成功", ShadowToast.getTextOfLatestToast());
        assertTrue(b.settingStartmictest.isEnabled());
        assertFalse(b.settingStartcameratest.isEnabled());
        choose(b.settingGetCurrentDevice, R.id.select_device_mic);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前设备为:DEVICETYPE_MIC_Mic A"));

        b.settingStartmictest.performClick();
        StartMicTestDialog mic = shown(StartMicTestDialog.class);
        DialogStartMicTestBinding micView = DataBindingUtil.getBinding(mic.requireView());
        // The meter is fed from the recording, so the lit-cell count is polled until it settles at
        // 10.
        assertTrue(SessionSupport.awaitMain(() -> litCells(micView.voicLine) == 10));
        micView.stopmictest.performClick();
        LiveRoom.idle();
        // Stopping closes the dialog and must log stopMicDeviceTest for microphone 7.
        assertNull(shown(StartMicTestDialog.class));
        assertTrue(sdkLogged("stopMicDeviceTest 7"));

        choose(b.settingGetDeviceList, R.id.select_device_camera);
        // After a camera list is fetched, row 0 is camera 1, and only the camera test becomes
        // enabled once it is current.
        assertEquals("摄像头_back camera 1", pickCurrent(0));
        assertTrue(b.settingStartcameratest.isEnabled());
        assertFalse(b.settingStartmictest.isEnabled());
        b.settingStartcameratest.performClick();
        StartCameraTestDialog camera = shown(StartCameraTestDialog.class);
        assertTrue(sdkLogged("startCameraDeviceTest 1"));
        // Robolectric's camera delivers no frames: kdvrmc's camera list is empty here, so the
        // stand-in's VideoCapture.openCamera refuses the id and the test callback gets nothing.
        DialogStartCameraTestBinding cameraView = DataBindingUtil.getBinding(camera.requireView());
        // Stopping still closes the dialog and logs the stop for camera 1 even though no frame
        // arrived.
        cameraView.stopcameratest.performClick();
        LiveRoom.idle();
        assertNull(shown(StartCameraTestDialog.class));
        assertTrue(sdkLogged("stopCameraDeviceTest 1"));
    }

    @Test
    public void buttonsWaitForAListAndAWorkingCurrentDevice() throws Exception {
        TestSupport.awaitSdk();
        open();
        // Before any list has been fetched, setting a current device and both device tests are
        // disabled.
        assertFalse(b.settingSetCurrentDevice.isEnabled());
        assertFalse(b.settingStartcameratest.isEnabled());
        assertFalse(b.settingStartmictest.isEnabled());
        // Asking for the current camera before any is set only shows a toast.
        choose(b.settingGetCurrentDevice, R.id.select_device_camera);
        assertEquals("当前没有设备", ShadowToast.getTextOfLatestToast());

        // a speaker made current enables neither test
        StandInDevices.addSpeaker(9, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "Spk");
        StandInDevices.addSpeaker(10, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, "Phones");
        choose(b.settingGetDeviceList, R.id.select_device_speak);
        // Row 1 is the second speaker, id 10, shown with its device type in parentheses.
        assertEquals("扬声器_Phones (wired headphones)", pickCurrent(1));
        assertEquals("指定当前设备成功", ShadowToast.getTextOfLatestToast());
        assertFalse(b.settingStartcameratest.isEnabled() || b.settingStartmictest.isEnabled());
        choose(b.settingGetCurrentDevice, R.id.select_device_speak);
        assertEquals("当前设备为:DEVICETYPE_SPEAKER_Phones (wired headphones)", ShadowToast.getTextOfLatestToast());

        // a microphone unplugged after listing cannot be made current
        StandInDevices.addMicrophone(7, AudioDeviceInfo.TYPE_BUILTIN_MIC, "Mic A");
        choose(b.settingGetDeviceList, R.id.select_device_mic);
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Emptying the audio manager's input devices after the microphone list was fetched makes
        // setting microphone 7 current fail: the failure toast appears and the microphone test
        // stays disabled.
        shadowOf(am).setInputDevices(Collections.emptyList());
        pickCurrent(0);
        assertEquals("指定当前设备失败", ShadowToast.getTextOfLatestToast());
        assertFalse(b.settingStartmictest.isEnabled());

        // closing the mic test dialog with Back stops the test too
        StandInDevices.addMicrophone(8, AudioDeviceInfo.TYPE_BUILTIN_MIC, "Mic B");
        choose(b.settingGetDeviceList, R.id.select_device_mic);
        // Row 0 is expected to be Mic B; the stop log below checks for id 8.
        pickCurrent(0);
        b.settingStartmictest.performClick();
        // Back on the test dialog must close it and log stopMicDeviceTest 8, just as the stop
        // button does.
        shown(StartMicTestDialog.class).requireDialog().onBackPressed();
        LiveRoom.idle();
        assertNull(shown(StartMicTestDialog.class));
        assertTrue(sdkLogged("stopMicDeviceTest 8"));
    }

    /** A list the engine fails to give after a good one leaves nothing to set current from. */
    @Test
    public void failedListDisablesSetCurrent() throws Exception {
        BaseApp app = TestSupport.awaitSdk();
        KRtcDeviceManager engine = app.kRtcDeviceManager;
        // Wraps the SDK's device manager so that only camera lists come back null while other
        // types pass through; it replaces the app's field before the screen is opened.
        app.kRtcDeviceManager = new KRtcDeviceManager() {
            @Override
            public DeviceList getDeviceList(DEVICETYPE type) {
                return type == DEVICETYPE.DEVICETYPE_CAMERA ? null : engine.getDeviceList(type);
            }
        };
        try {
            StandInDevices.addMicrophone(7, AudioDeviceInfo.TYPE_BUILTIN_MIC, "Mic A");
            open();
            choose(b.settingGetDeviceList, R.id.select_device_mic);
            assertTrue(b.settingSetCurrentDevice.isEnabled());
            // After a good microphone list, a null camera list shows the failure toast and
            // disables set-current again, so the earlier list cannot be used.
            choose(b.settingGetDeviceList, R.id.select_device_camera);
            assertEquals("获取设备列表失败", ShadowToast.getTextOfLatestToast());
            assertFalse(b.settingSetCurrentDevice.isEnabled());
        } finally {
            // The original manager is put back even if an assertion fails.
            app.kRtcDeviceManager = engine;
        }
    }

    /**
     * Re-created (e.g. rotated) while a dialog is open, the screen shows the type dialog again and
     * it still works; the list and mic test dialogs, whose list and device are gone, close.
     */
    @Test
    public void dialogsOnRecreation() throws Exception {
        TestSupport.awaitSdk();
        StandInDevices.addMicrophone(7, AudioDeviceInfo.TYPE_BUILTIN_MIC, "Mic A");
        open();
        b.settingGetDeviceList.performClick();
        // Recreating while SelectDeviceDialog is open brings it back, and its microphone button
        // must still fetch the list.
        recreate();
        shown(SelectDeviceDialog.class).mBinding.getRoot().findViewById(R.id.select_device_mic).performClick();
        LiveRoom.idle();
        assertTrue(b.settingSetCurrentDevice.isEnabled());
        b.settingSetCurrentDevice.performClick();
        // SelectCurrentDeviceDialog is expected to be gone after this recreation, so the list is
        // fetched again before picking a row.
        recreate();
        assertNull(shown(SelectCurrentDeviceDialog.class));
        choose(b.settingGetDeviceList, R.id.select_device_mic);
        pickCurrent(0);
        b.settingStartmictest.performClick();
        // Recreating during the microphone test closes its dialog and must still stop the test for
        // microphone 7.
        recreate();
        assertNull(shown(StartMicTestDialog.class));
        assertTrue(sdkLogged("stopMicDeviceTest 7"));
    }

    private void recreate() {
        // Pending main-looper work runs on the old instance before it is recreated.
        LiveRoom.idle();
        activity = controller.recreate().get();
        // The binding is taken from the new activity's content view.
        b = DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void open() {
        // setup drives the new activity through create, start and resume.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        b = DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Clicks a device button, then a type in the SelectDeviceDialog it opens. */
    private void choose(View button, int typeId) {
        button.performClick();
        // The type dialog must have closed once a type is chosen.
        shown(SelectDeviceDialog.class).mBinding.getRoot().findViewById(typeId).performClick();
        LiveRoom.idle();
        assertNull(shown(SelectDeviceDialog.class));
    }

    /** Opens the current-device list, taps a row and returns its text. */
    private String pickCurrent(int position) {
        b.settingSetCurrentDevice.performClick();
        SelectCurrentDeviceDialog dialog = shown(SelectCurrentDeviceDialog.class);
        // The row must already be laid out; without a view holder this line throws a
        // NullPointerException.
        View row = dialog.mBinding.recycleviewdevice.findViewHolderForAdapterPosition(position).itemView;
        String text = ((TextView) row.findViewById(R.id.deviceitemtext)).getText().toString();
        row.performClick();
        LiveRoom.idle();
        assertNull(shown(SelectCurrentDeviceDialog.class));
        return text;
    }

    /** The dialog of that class the activity shows, else null. */
    private <T extends DialogFragment> T shown(Class<T> type) {
        // Idles first so that pending fragment transactions have run, then returns the first
        // fragment of that class.
        LiveRoom.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The cells the meter fills, counted as runs of its fill colour across its middle. */
    private static int litCells(View view) {
        // Draws the view into an off-screen bitmap of its own size; the view must be laid out,
        // since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int fill = ContextCompat.getColor(view.getContext(), R.color.blue);
        int runs = 0;
        boolean inRun = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Only the middle row is sampled, and each step from unlit to lit starts a new cell,
            // so cells must be separated by pixels of another colour; lit pixels at x 0 to 3 and 6
            // to 9 count as 2.
            boolean lit = bitmap.getPixel(x, bitmap.getHeight() / 2) == fill;
            if (lit && !inRun) {
                runs++;
            }
            inRun = lit;
        }
        return runs;
    }

    private static boolean sdkLogged(String message) {
        // Only messages under the SDK's log tag count, and they must end with the text, so a check
        // for stopMicDeviceTest 7 does not match stopMicDeviceTest 70.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(KrtcLogCallback.TAG)) {
            if (item.msg.endsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
