/*
 * Drives the live room's device dialog as a host. The test opens the dialog with its button, reads
 * the three spinners, switches each spinner to its second entry, and checks that the SDK's current
 * devices follow. A fake AudioRecord source feeds a loud signal so the level meter lights its last
 * cell, and a read counter shows that recording stops when the dialog closes. A second test
 * recreates the activity with the dialog open. LiveRoom's shared teardown runs after each test.
 */
package com.dallalix.krtcdemo;

import static com.dallalix.krtcdemo.LiveRoom.await;
import static com.dallalix.krtcdemo.LiveRoom.click;
import static com.dallalix.krtcdemo.LiveRoom.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.dallalix.krtcdemo.model.HorizontalEnergyViewBean;
import com.dallalix.krtcdemo.view.HorizontalEnergyView;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.sdk.api.KRtcDeviceManager;
import com.dallalix.sdk.constant.DEVICETYPE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A15: the live room's device dialog lists the host's devices, switches them, shows the
 * microphone level and previews the camera until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoDialogTest {

    @After
    public void tearDown() throws InterruptedException {
        LiveRoom.tearDown();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listsSwitchesDevicesShowsMicLevelAndCameraPreview() throws Exception {
        BaseApp app = LiveRoom.host();
        AtomicInteger reads = new AtomicInteger();
        // Installed before entering the room, so any AudioRecord the dialog opens reads from this
        // source.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Sets only the high byte of each little-endian 16-bit sample, alternating 0x70
                // (positive) and 0x90 (negative), and leaves the low bytes as they were; the bound
                // stops before a trailing odd byte.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i + 1] = (byte) ((i / 2) % 2 == 0 ? 0x70 : 0x90); // a loud square wave
                }
                // Counted so the test can tell afterwards whether reads continue once the dialog
                // is closed.
                reads.incrementAndGet();
                return size;
            }
        });
        LiveActivity live = LiveRoom.enter(LiveRoom.login(), false).get();

        click(live, "设备");
        DialogFragment dialog = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("AudioVideoDialog");
        float density = live.getResources().getDisplayMetrics().density;
        // The dialog is 300dp wide; at the xhdpi qualifier, density 2, that is 600 pixels.
        assertEquals(Math.round(300 * density), dialog.getView().getWidth());
        Spinner cameras = dialog.getView().findViewById(R.id.camera_spinner);
        Spinner speakers = dialog.getView().findViewById(R.id.speak_spinner);
        Spinner mics = dialog.getView().findViewById(R.id.mic_spinner);
        assertEquals("默认-摄像头(front camera 0)", cameras.getItemAtPosition(0));
        assertEquals("额外-摄像头(back camera 1)", cameras.getItemAtPosition(1));
        assertEquals(2, speakers.getCount());
        assertEquals("额外-麦克风(headset (wired headset))", mics.getItemAtPosition(1));

        KRtcDeviceManager devices = app.kRtcDeviceManager;
        cameras.setSelection(1);
        speakers.setSelection(1);
        mics.setSelection(1);
        // Selections take effect asynchronously, so the test waits for the activity's stored
        // positions before it asks the device manager.
        await("devices switched", () -> live.cameraPositon == 1 && live.speakPositon == 1 && live.micPositon == 1);
        // The second entry of each list carries these ids: camera 1, speaker 22, microphone 12.
        assertEquals("1", devices.getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA).getDeviceId());
        assertEquals("22", devices.getCurrentDevice(DEVICETYPE.DEVICETYPE_SPEAKER).getDeviceId());
        assertEquals("12", devices.getCurrentDevice(DEVICETYPE.DEVICETYPE_MIC).getDeviceId());

        HorizontalEnergyView meter = dialog.getView().findViewById(R.id.mic_progressabar);
        // The meter's cells are read by reflection from its field named list; the wait ends when
        // the loud wave has lit the last cell.
        List<HorizontalEnergyViewBean> cells = ReflectionHelpers.getField(meter, "list");
        await("mic level shown", () -> cells.get(cells.size() - 1).enable);
        // The preview test runs on the camera chosen when the dialog opened. Robolectric's camera
        // gives it nothing to show: kdvrmc's camera list is empty here (the host's camera
        // characteristics cannot list their keys), so VideoCapture refuses to open camera 0.
        assertTrue(logged("startCameraDeviceTest 0"));

        // Closing with Back must stop both device tests: the read count is taken after idling, and
        // 100 ms later it must not have grown.
        dialog.getDialog().onBackPressed();
        idle();
        int stoppedAt = reads.get();
        Thread.sleep(100);
        assertEquals(stoppedAt, reads.get());
        assertTrue(logged("stopCameraDeviceTest 0"));
    }

    /** The dialog comes back with its lists when the room screen is re-created (e.g. rotated). */
    @Test
    public void dialogOutlivesRecreation() throws Exception {
        LiveRoom.host();
        ActivityController<LiveActivity> controller = LiveRoom.enter(LiveRoom.login(), false);
        click(controller.get(), "设备");
        // recreate destroys and rebuilds the activity; the fragment manager restores the dialog
        // under the same tag, and live now refers to the new instance.
        LiveActivity live = controller.recreate().get();
        idle();
        DialogFragment dialog = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("AudioVideoDialog");
        Spinner cameras = dialog.getView().findViewById(R.id.camera_spinner);
        assertEquals("额外-摄像头(back camera 1)", cameras.getItemAtPosition(1));
        cameras.setSelection(1);
        // The restored spinner must still drive the new activity's camera position.
        await("camera switched", () -> live.cameraPositon == 1);
    }

    /**
     * Searches every captured log message, under any tag, for the text; messages with a null body
     * are skipped.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
