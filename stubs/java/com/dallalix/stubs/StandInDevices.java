package com.dallalix.stubs;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.util.Range;
import android.util.Size;

import com.dallalix.kdvrmc.VideoCapture;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.constant.DEVICETYPE;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the device enumeration of the native engine (krtcsdk): the host's devices as the
 * device manager lists them. Cameras come from CameraManager through kdvrmc VideoCapture's camera
 * list (CameraManager's own ids when that list is empty) and facing; microphones and speakers
 * from AudioManager.getDevices (inputs / outputs).
 *
 * The add* methods are for tests: they put a device on the Robolectric host (through
 * ShadowCameraManager / ShadowAudioManager of the application context) in the form these lists
 * read.
 */
public final class StandInDevices {

    private StandInDevices() {
    }

    /**
     * The devices of one DEVICETYPE ordinal; empty without a context or for an unknown type.
     */
    static List<DeviceInfo> list(Context ctx, int deviceType) {
        List<DeviceInfo> devices = new ArrayList<>();
        if (ctx == null) {
            return devices;
        }
        if (deviceType == DEVICETYPE.DEVICETYPE_CAMERA.ordinal()) {
            for (String id : cameraIds(ctx)) {
                devices.add(new DeviceInfo(id, facingName(cameraFacing(ctx, id)) + " camera " + id));
            }
        } else if (deviceType == DEVICETYPE.DEVICETYPE_MIC.ordinal()
                || deviceType == DEVICETYPE.DEVICETYPE_SPEAKER.ordinal()) {
            Set<String> used = new HashSet<>();
            for (AudioDeviceInfo info : audioDevices(ctx, deviceType)) {
                String id = audioDeviceId(info, used);
                devices.add(new DeviceInfo(id, info.getProductName() + " (" + audioTypeName(info.getType()) + ")"));
            }
        }
        return devices;
    }

    /**
     * The AudioDeviceInfo listed under id for a microphone or speaker type, else null.
     */
    static AudioDeviceInfo audioDevice(Context ctx, int deviceType, String id) {
        if (ctx == null || id == null) {
            return null;
        }
        Set<String> used = new HashSet<>();
        for (AudioDeviceInfo info : audioDevices(ctx, deviceType)) {
            if (id.equals(audioDeviceId(info, used))) {
                return info;
            }
        }
        return null;
    }

    static boolean isListed(Context ctx, int deviceType, String id) {
        return find(list(ctx, deviceType), id) != null;
    }

    static DeviceInfo find(List<DeviceInfo> devices, String id) {
        if (id == null) {
            return null;
        }
        for (DeviceInfo info : devices) {
            if (id.equals(info.getDeviceId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * VideoCapture's camera list; when that is empty, CameraManager's ids. (Under Robolectric
     * VideoCapture_21's list is always empty: the key lists it logs for each camera throw a
     * ClassCastException in ShadowCameraMetadata.getKeys, and it then keeps no camera.)
     */
    private static String[] cameraIds(Context ctx) {
        String[] ids = VideoCapture.getCameraList(ctx);
        if (ids != null && ids.length > 0) {
            return ids;
        }
        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        try {
            return manager == null ? new String[0] : manager.getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            return new String[0];
        }
    }

    /**
     * VideoCapture's facing code of a camera: KDVRMC_CAMERA_FACING_BACK, _FRONT, _EXTERNAL, or a
     * negative error when the camera cannot be read.
     */
    static int cameraFacing(Context ctx, String cameraId) {
        return VideoCapture.getCameraFeature(ctx, cameraId, VideoCapture.KDVRMC_CAMERA_FEAT_FACING);
    }

    /**
     * The sensor orientation of a camera in degrees clockwise (0 when it cannot be read).
     */
    static int cameraSensorDegrees(Context ctx, String cameraId) {
        int quarter = VideoCapture.getCameraFeature(ctx, cameraId, VideoCapture.KDVRMC_CAMERA_FEAT_ORIENTATION);
        return quarter < 0 ? 0 : quarter * 90;
    }

    private static AudioDeviceInfo[] audioDevices(Context ctx, int deviceType) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return new AudioDeviceInfo[0];
        }
        return am.getDevices(deviceType == DEVICETYPE.DEVICETYPE_MIC.ordinal()
                ? AudioManager.GET_DEVICES_INPUTS : AudioManager.GET_DEVICES_OUTPUTS);
    }

    /**
     * The port id as text; a second device with the same port id gets "#2" appended, and so on,
     * so ids stay unique within one list.
     */
    private static String audioDeviceId(AudioDeviceInfo info, Set<String> used) {
        String base = String.valueOf(info.getId());
        String id = base;
        for (int n = 2; !used.add(id); n++) {
            id = base + "#" + n;
        }
        return id;
    }

    private static String facingName(int facing) {
        switch (facing) {
            case VideoCapture.KDVRMC_CAMERA_FACING_FRONT:
                return "front";
            case VideoCapture.KDVRMC_CAMERA_FACING_BACK:
                return "back";
            case VideoCapture.KDVRMC_CAMERA_FACING_EXTERNAL:
                return "external";
            default:
                return "unknown";
        }
    }

    private static String audioTypeName(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "built-in microphone";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "built-in speaker";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "earpiece";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "wired headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "wired headphones";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "Bluetooth SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "Bluetooth A2DP";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "USB";
            default:
                return "type " + type;
        }
    }

    //===============================================
    // test side: devices on the Robolectric host
    //===============================================

    /**
     * Adds a camera to the host's CameraManager with the characteristics VideoCapture_21 reads
     * when it lists and opens cameras (YUV_420_888 outputs 640x480 and 1280x720, 15-30 fps). The
     * CAMERA permission is still the test's to grant for opening it.
     *
     * @param lensFacing CameraCharacteristics.LENS_FACING_FRONT, _BACK or _EXTERNAL
     * @param sensorOrientation 0, 90, 180 or 270
     */
    public static void addCamera(String cameraId, int lensFacing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_REQUEST_KEYS, new int[0]);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_RESULT_KEYS, new int[0]);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                        .build());
        @SuppressWarnings("unchecked")
        Range<Integer>[] fpsRanges = new Range[]{new Range<>(15, 30), new Range<>(30, 30)};
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fpsRanges);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraManager shadowManager = Shadow.extract(manager);
        shadowManager.addCamera(cameraId, characteristics);
    }

    /**
     * Adds a microphone to the host's AudioManager inputs; its device id is String.valueOf(portId).
     *
     * @param type an AudioDeviceInfo.TYPE_* input type, e.g. TYPE_BUILTIN_MIC
     */
    public static AudioDeviceInfo addMicrophone(int portId, int type, String productName) {
        AudioDeviceInfo info = audioDeviceInfo(portId, type, productName);
        // The builder maps output types only: give the port its internal input type.
        ReflectionHelpers.setField(ReflectionHelpers.getField(info, "mPort"), "mType",
                (int) ReflectionHelpers.callStaticMethod(AudioDeviceInfo.class,
                        "convertDeviceTypeToInternalInputDevice", ClassParameter.from(int.class, type)));
        shadowAudioManager().addInputDevice(info, false);
        return info;
    }

    /**
     * Adds a speaker to the host's AudioManager outputs; its device id is String.valueOf(portId).
     *
     * @param type an AudioDeviceInfo.TYPE_* output type, e.g. TYPE_BUILTIN_SPEAKER
     */
    public static AudioDeviceInfo addSpeaker(int portId, int type, String productName) {
        AudioDeviceInfo info = audioDeviceInfo(portId, type, productName);
        shadowAudioManager().addOutputDevice(info, false);
        return info;
    }

    private static AudioDeviceInfo audioDeviceInfo(int portId, int type, String productName) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", portId);
        ReflectionHelpers.setField(port, "mName", productName);
        return info;
    }

    private static ShadowAudioManager shadowAudioManager() {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        return Shadow.extract(am);
    }
}
