/*
 * Exercises the device manager on devices registered through StandInDevices before each query:
 * listing cameras, microphones and speakers, choosing and switching the current camera, setting a
 * camera's orientation, and running camera and microphone tests. setUp takes the app and its
 * device manager after TestSupport.awaitSdk(), and the result codes are checked as 0 for accepted
 * and -1 for refused. The microphone test feeds ShadowAudioRecord a repeating tone and polls the
 * callbacks it collects, so it stops the test and clears the source before asserting.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;
import android.opengl.GLSurfaceView;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.api.KRtcDeviceManager;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.callback.LocalAudioDataCallback;
import com.dallalix.sdk.callback.LocalAudioLevelCallback;
import com.dallalix.sdk.constant.CAMERA_CAPTURE_ORIENTATION;
import com.dallalix.sdk.constant.DEVICETYPE;
import com.dallalix.stubs.StandInDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** S8: the host's devices: lists, the current one, camera facing and orientation, device tests. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private BaseApp app;
    private KRtcDeviceManager devices;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.awaitSdk();
        devices = app.kRtcDeviceManager;
    }

    /**
     * Device ids of the given type in the order getDeviceList reports them, so the camera check
     * can compare the list's text with "[0, 1]".
     */
    private List<String> ids(DEVICETYPE type) {
        List<String> ids = new ArrayList<>();
        for (DeviceInfo info : devices.getDeviceList(type).getDevices()) {
            ids.add(info.getDeviceId());
        }
        return ids;
    }

    @Test
    public void listChooseAndTestDevices() throws Exception {
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        StandInDevices.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
        StandInDevices.addMicrophone(10, AudioDeviceInfo.TYPE_BUILTIN_MIC, "mic");
        StandInDevices.addSpeaker(20, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "speaker");
        assertEquals("[0, 1]", ids(DEVICETYPE.DEVICETYPE_CAMERA).toString());
        assertTrue(ids(DEVICETYPE.DEVICETYPE_MIC).contains("10"));
        assertTrue(ids(DEVICETYPE.DEVICETYPE_SPEAKER).contains("20"));

        // Camera "0", the back one and first listed, is current before any choice, so the first
        // check is false; choosing "1" makes the front camera current.
        assertFalse(devices.isFrontCamera());
        assertEquals(0, devices.setCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA, "1"));
        assertTrue(devices.isFrontCamera());
        // switchCamera(false) moves to the back-facing camera, which is "0" here, as the next
        // assertion reads back.
        assertEquals(0, devices.switchCamera(false));
        assertEquals("0", devices.getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA).getDeviceId());
        assertEquals(0, devices.setCameraOrientation("0", CAMERA_CAPTURE_ORIENTATION.CAMERA_CAPTURE_ORIENTATION_90));

        // camera test: kdvrmc VideoCapture refuses the id (its camera list is empty under
        // Robolectric, whose CameraCharacteristics cannot list keys), so no frame is awaited
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, devices.startCameraDeviceTest("0", new GLSurfaceView(app), false));
        devices.stopCameraDeviceTest();

        // microphone test: 10 ms frames read from the microphone, with their levels
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                byte[] tone = CustomMediaTest.tone().getData();
                // Fills the requested span by cycling through the tone's bytes, so any read size
                // is served; for a tone of n bytes, byte i of the span is tone[i % n].
                for (int i = 0; i < size; i++) {
                    data[offset + i] = tone[i % tone.length];
                }
                return size;
            }
        });
        // Copy-on-write lists accept adds from the callbacks while the test thread reads their
        // sizes.
        List<Byte> levels = new CopyOnWriteArrayList<>();
        List<AudioFrameData> pcm = new CopyOnWriteArrayList<>();
        // The data callback is set for mic "10" before the test starts, so the first frames reach
        // pcm.
        assertEquals(0, devices.setStartMicDeviceTestCallback("10", new LocalAudioDataCallback() {
            @Override
            public void onLocalAudioData(String id, AudioFrameData frame) {
                pcm.add(frame);
            }
        }));
        assertEquals(0, devices.startMicDeviceTest("10", new LocalAudioLevelCallback() {
            @Override
            public void onLocalAudioLevel(String id, byte level) {
                levels.add(level);
            }
        }));
        // Polls at most 500 times, 10 ms apart, about 5 s, until three levels have come; the
        // assertion below fails if they never do.
        for (int i = 0; i < 500 && levels.size() < 3; i++) {
            Thread.sleep(10);
        }
        // The test is stopped before the source is cleared, so no read meets a cleared source.
        devices.stopMicDeviceTest();
        ShadowAudioRecord.clearSource();
        assertTrue(levels.size() >= 3);
        assertEquals(35, (int) levels.get(0));
        // A frame holds sampleRate / 100 sample slots, 10 ms, at two bytes each: at 48000 Hz that
        // is 480 × 2 = 960 bytes.
        assertEquals(pcm.get(0).getSampleRate() / 100 * 2, pcm.get(0).getDataSize());
    }

    @Test
    public void unknownDevicesAreRefused() {
        // With no camera registered there is no current camera, and switching has nowhere to go.
        assertNull(devices.getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA));
        assertEquals(-1, devices.switchCamera(true));
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        // Only a back camera exists, so switching to the front one (true) is refused.
        assertEquals(-1, devices.switchCamera(true));
        assertEquals(-1, devices.setCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA, "7"));
        assertEquals(-1, devices.setCameraOrientation("7", CAMERA_CAPTURE_ORIENTATION.CAMERA_CAPTURE_ORIENTATION_0));
        // Refused for the registered camera "0": the view is null and this test grants no CAMERA
        // permission.
        assertEquals(-1, devices.startCameraDeviceTest("0", null, false));
        // "99" is not a registered microphone.
        assertEquals(-1, devices.startMicDeviceTest("99", null));
    }
}
