package com.dallalix.stubs;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.dallalix.kdvrmc.VideoCapture;
import com.dallalix.kdvrmc.VideoCapture_21;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.bean.DeviceList;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.callback.LocalAudioDataCallback;
import com.dallalix.sdk.callback.LocalAudioLevelCallback;
import com.dallalix.sdk.callback.LocalVideoDataCallback;
import com.dallalix.sdk.constant.CAMERA_CAPTURE_ORIENTATION;
import com.dallalix.sdk.constant.DEVICETYPE;
import com.dallalix.sdk.constant.KRTC_LOG_LEVEL;
import com.dallalix.sdk.constant.RESOLUTION;
import com.dallalix.sdk.mtapi.KRtcDeviceManagerCtrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native side of com.dallalix.sdk.mtapi.KRtcDeviceManagerCtrl (krtcsdk): the
 * host's devices (StandInDevices) with the current one of each type, camera facing and
 * orientation, and the device tests. The camera test opens the camera through kdvrmc
 * VideoCapture and hands each frame, as I420 turned by the camera's set orientation, to the
 * LocalVideoDataCallback set for that camera. The microphone test reads the microphone with
 * AudioRecord on a stand-in thread in 10 ms frames until stopped, giving each frame's level (0 to
 * 100) to the LocalAudioLevelCallback and the frame to the LocalAudioDataCallback set for that
 * microphone.
 */
@Implements(value = KRtcDeviceManagerCtrl.class, isInAndroidSdk = false)
public class ShadowKRtcDeviceManagerCtrl {
    private static final String TAG = "KRtcSdk-StandIn";
    private static final String MODULE = "KRtcDeviceManager";

    /** The rate Android guarantees for recording, used when the microphone names none. */
    private static final int FALLBACK_SAMPLE_RATE = 44100;

    private static final Object LOCK = new Object();
    private static final String[] sCurrent = new String[DEVICETYPE.values().length];
    private static final Map<String, Integer> sOrientations = new HashMap<>();
    private static final Map<String, LocalVideoDataCallback> sCameraCallbacks = new HashMap<>();
    private static final Map<String, LocalAudioDataCallback> sMicCallbacks = new HashMap<>();
    private static VideoCapture sCapture;
    private static String sCameraTestId;
    private static MicTest sMicTest;

    @Implementation
    protected static DeviceList getDeviceList(int devceType) {
        if (devceType < 0 || devceType >= DEVICETYPE.values().length) {
            return null;
        }
        List<DeviceInfo> devices = StandInDevices.list(ShadowKRtcEngineCtrl.context(), devceType);
        return new DeviceList(devceType, devices.size(), devices);
    }

    @Implementation
    protected static int setStartMicDeviceTestCallback(String micId, LocalAudioDataCallback localAudioDataCallback) {
        if (!StandInDevices.isListed(ShadowKRtcEngineCtrl.context(), DEVICETYPE.DEVICETYPE_MIC.ordinal(), micId)) {
            return -1;
        }
        synchronized (LOCK) {
            sMicCallbacks.put(micId, localAudioDataCallback);
        }
        return 0;
    }

    @Implementation
    protected static int setStartCameraDeviceTestCallback(String cameraId, LocalVideoDataCallback localVideoDataCallback) {
        if (!StandInDevices.isListed(ShadowKRtcEngineCtrl.context(), DEVICETYPE.DEVICETYPE_CAMERA.ordinal(), cameraId)) {
            return -1;
        }
        synchronized (LOCK) {
            sCameraCallbacks.put(cameraId, localVideoDataCallback);
        }
        return 0;
    }

    @Implementation
    protected static int startMicDeviceTest(String micId, LocalAudioLevelCallback localAudioLevelCallback) {
        Context ctx = ShadowKRtcEngineCtrl.context();
        AudioDeviceInfo mic = StandInDevices.audioDevice(ctx, DEVICETYPE.DEVICETYPE_MIC.ordinal(), micId);
        if (mic == null) {
            log(-1, "startMicDeviceTest " + micId + ": no such microphone");
            return -1;
        }
        stopMicDeviceTest();
        int sampleRate = sampleRate(mic);
        int frameBytes = sampleRate / 100 * 2;
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 4));
        } catch (RuntimeException e) {
            log(-1, "startMicDeviceTest " + micId + ": " + e);
            return -1;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            log(-1, "startMicDeviceTest " + micId + ": the recorder did not initialise");
            return -1;
        }
        record.setPreferredDevice(mic);
        MicTest test = new MicTest(micId, record, sampleRate, frameBytes, localAudioLevelCallback);
        synchronized (LOCK) {
            sMicTest = test;
        }
        test.start();
        log(0, "startMicDeviceTest " + micId + " at " + sampleRate + " Hz");
        return 0;
    }

    @Implementation
    protected static int startCameraDeviceTest(String cameraId, GLSurfaceView localSurfaceView, boolean enableMirror) {
        Context ctx = ShadowKRtcEngineCtrl.context();
        if (localSurfaceView == null || !StandInDevices.isListed(ctx, DEVICETYPE.DEVICETYPE_CAMERA.ordinal(), cameraId)) {
            log(-1, "startCameraDeviceTest " + cameraId + ": no such camera or no view");
            return -1;
        }
        stopCameraDeviceTest();
        VideoCapture capture;
        synchronized (LOCK) {
            if (sCapture == null) {
                sCapture = new VideoCapture(ctx);
            }
            capture = sCapture;
            sCameraTestId = cameraId;
        }
        VideoCapture.CaptureParam param = new VideoCapture.CaptureParam();
        int[] size = viewSize(localSurfaceView);
        param.width = size[0];
        param.height = size[1];
        param.max_fps = 30;
        capture.openCamera(cameraId, param, (id, frame) -> onCameraFrame(ctx, id, frame), null);
        log(0, "startCameraDeviceTest " + cameraId + (enableMirror ? " mirrored" : ""));
        return 0;
    }

    @Implementation
    protected static void stopMicDeviceTest() {
        MicTest test;
        synchronized (LOCK) {
            test = sMicTest;
            sMicTest = null;
        }
        if (test != null) {
            test.finish();
            log(0, "stopMicDeviceTest " + test.micId);
        }
    }

    @Implementation
    protected static void stopCameraDeviceTest() {
        VideoCapture capture;
        String cameraId;
        synchronized (LOCK) {
            capture = sCapture;
            cameraId = sCameraTestId;
            sCameraTestId = null;
        }
        if (capture != null && cameraId != null) {
            capture.closeCamera();
            log(0, "stopCameraDeviceTest " + cameraId);
        }
    }

    @Implementation
    protected static int setCurrentDevice(int deviceType, String deviceId) {
        if (deviceType < 0 || deviceType >= sCurrent.length
                || !StandInDevices.isListed(ShadowKRtcEngineCtrl.context(), deviceType, deviceId)) {
            return -1;
        }
        synchronized (LOCK) {
            sCurrent[deviceType] = deviceId;
        }
        log(0, "setCurrentDevice " + DEVICETYPE.toDEVICETYPE(deviceType) + " " + deviceId);
        return 0;
    }

    @Implementation
    protected static int setCameraOrientation(String cameraId, int orientation) {
        if (orientation < 0 || orientation >= CAMERA_CAPTURE_ORIENTATION.values().length
                || !StandInDevices.isListed(ShadowKRtcEngineCtrl.context(), DEVICETYPE.DEVICETYPE_CAMERA.ordinal(), cameraId)) {
            return -1;
        }
        synchronized (LOCK) {
            sOrientations.put(cameraId, orientation);
        }
        log(0, "setCameraOrientation " + cameraId + " " + CAMERA_CAPTURE_ORIENTATION.toOrientation(orientation));
        return 0;
    }

    @Implementation
    protected static DeviceInfo getCurrentDevice(int deviceType) {
        if (deviceType < 0 || deviceType >= sCurrent.length) {
            return null;
        }
        List<DeviceInfo> devices = StandInDevices.list(ShadowKRtcEngineCtrl.context(), deviceType);
        String current;
        synchronized (LOCK) {
            current = sCurrent[deviceType];
        }
        DeviceInfo set = StandInDevices.find(devices, current);
        if (set != null) {
            return set;
        }
        return devices.isEmpty() ? null : devices.get(0);
    }

    /**
     * Makes a camera of that facing current: the current one when it already faces so, else the
     * first listed.
     */
    @Implementation
    protected static int switchCamera(boolean switchToFront) {
        Context ctx = ShadowKRtcEngineCtrl.context();
        int facing = switchToFront ? VideoCapture.KDVRMC_CAMERA_FACING_FRONT : VideoCapture.KDVRMC_CAMERA_FACING_BACK;
        DeviceInfo current = getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA.ordinal());
        if (current != null && StandInDevices.cameraFacing(ctx, current.getDeviceId()) == facing) {
            return 0;
        }
        for (DeviceInfo camera : StandInDevices.list(ctx, DEVICETYPE.DEVICETYPE_CAMERA.ordinal())) {
            if (StandInDevices.cameraFacing(ctx, camera.getDeviceId()) == facing) {
                synchronized (LOCK) {
                    sCurrent[DEVICETYPE.DEVICETYPE_CAMERA.ordinal()] = camera.getDeviceId();
                }
                log(0, "switchCamera to " + camera.getDeviceId());
                return 0;
            }
        }
        log(-1, "switchCamera: no " + (switchToFront ? "front" : "back") + " camera");
        return -1;
    }

    @Implementation
    protected static boolean isFrontCamera() {
        DeviceInfo current = getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA.ordinal());
        return current != null && StandInDevices.cameraFacing(ShadowKRtcEngineCtrl.context(), current.getDeviceId())
                == VideoCapture.KDVRMC_CAMERA_FACING_FRONT;
    }

    /**
     * Stops both tests and forgets the chosen devices, orientations and callbacks. Also ends the
     * test capture's thread and forgets the camera list kdvrmc's VideoCapture_21 keeps for the
     * process, since every test is a new process with the cameras it adds.
     */
    @Resetter
    public static void reset() {
        stopMicDeviceTest();
        stopCameraDeviceTest();
        VideoCapture capture;
        synchronized (LOCK) {
            capture = sCapture;
            sCapture = null;
            Arrays.fill(sCurrent, null);
            sOrientations.clear();
            sCameraCallbacks.clear();
            sMicCallbacks.clear();
        }
        try {
            // VideoCapture_21 gives each capture a HandlerThread of its own and never ends it
            if (capture != null) {
                Object impl = ReflectionHelpers.getField(capture, "mImpl");
                Handler loop = impl == null ? null : ReflectionHelpers.getField(impl, "mLoop");
                if (loop != null) {
                    loop.getLooper().quitSafely();
                }
            }
            ReflectionHelpers.setStaticField(VideoCapture_21.class, "m_camlist", null);
        } catch (RuntimeException e) {
            Log.w(TAG, "kdvrmc capture state not reset", e);
        }
    }

    /** Whether the host has a device of that type (for publishing and the preview). */
    static boolean hasDevice(DEVICETYPE type) {
        return !StandInDevices.list(ShadowKRtcEngineCtrl.context(), type.ordinal()).isEmpty();
    }

    private static void onCameraFrame(Context ctx, String cameraId, com.dallalix.kdvrmc.VideoFrame frame) {
        try {
            LocalVideoDataCallback callback;
            Integer orientation;
            synchronized (LOCK) {
                if (!cameraId.equals(sCameraTestId)) {
                    return;
                }
                callback = sCameraCallbacks.get(cameraId);
                orientation = sOrientations.get(cameraId);
            }
            if (callback == null) {
                return;
            }
            int degrees = orientation == null ? 0
                    : (orientation == CAMERA_CAPTURE_ORIENTATION.CAMERA_CAPTURE_ORIENTATION_SYSTEM.ordinal()
                    ? StandInDevices.cameraSensorDegrees(ctx, cameraId) : orientation * 90);
            VideoFrameData data = StandInMedia.fromVideoFrame(frame, degrees);
            if (data != null) {
                callback.onLocalVideoData(cameraId, data);
            }
        } catch (Throwable t) {
            Log.e(TAG, "camera test frame failed", t);
        }
    }

    /**
     * The view's size when it has been laid out, else 640x360 (RESOLUTION_640x360).
     */
    private static int[] viewSize(GLSurfaceView view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        String wh = RESOLUTION.RESOLUTION_640x360.name().substring("RESOLUTION_".length());
        return new int[]{Integer.parseInt(wh.substring(0, wh.indexOf('x'))),
                Integer.parseInt(wh.substring(wh.indexOf('x') + 1))};
    }

    /** The highest rate up to 48000 Hz the microphone names, else FALLBACK_SAMPLE_RATE. */
    private static int sampleRate(AudioDeviceInfo mic) {
        int best = 0;
        int[] rates = mic.getSampleRates();
        if (rates != null) {
            for (int rate : rates) {
                if (rate <= 48000 && rate > best) {
                    best = rate;
                }
            }
        }
        return best > 0 ? best : FALLBACK_SAMPLE_RATE;
    }

    private static void log(int result, String message) {
        ShadowKRtcEngineCtrl.log(result == 0 ? KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO : KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_WARN,
                MODULE, message);
    }

    /** A running microphone test: its thread reads 10 ms frames, paced to real time. */
    private static final class MicTest implements Runnable {
        final String micId;
        private final AudioRecord record;
        private final int sampleRate;
        private final int frameBytes;
        private final LocalAudioLevelCallback levelCallback;
        private final Thread thread;
        private volatile boolean running = true;

        MicTest(String micId, AudioRecord record, int sampleRate, int frameBytes, LocalAudioLevelCallback levelCallback) {
            this.micId = micId;
            this.record = record;
            this.sampleRate = sampleRate;
            this.frameBytes = frameBytes;
            this.levelCallback = levelCallback;
            this.thread = new Thread(this, "KRtcStandIn-MicTest");
            this.thread.setDaemon(true);
        }

        void start() {
            thread.start();
        }

        void finish() {
            running = false;
            thread.interrupt();
            if (Thread.currentThread() != thread) {
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            try {
                record.startRecording();
                long next = System.nanoTime();
                while (running) {
                    byte[] pcm = new byte[frameBytes];
                    int read = record.read(pcm, 0, frameBytes);
                    if (read < 0) {
                        Log.w(TAG, "microphone " + micId + " read failed: " + read);
                        break;
                    }
                    if (read > 0) {
                        AudioFrameData frame = new AudioFrameData(pcm, read, 1, sampleRate, 16);
                        if (levelCallback != null) {
                            levelCallback.onLocalAudioLevel(micId, (byte) StandInMedia.level(frame));
                        }
                        LocalAudioDataCallback dataCallback;
                        synchronized (LOCK) {
                            dataCallback = sMicCallbacks.get(micId);
                        }
                        if (dataCallback != null) {
                            dataCallback.onLocalAudioData(micId, frame);
                        }
                    }
                    next += 10_000_000L;
                    long wait = next - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            } catch (Throwable t) {
                Log.e(TAG, "microphone test " + micId + " failed", t);
            } finally {
                try {
                    record.stop();
                    record.release();
                } catch (Throwable t) {
                    Log.w(TAG, "microphone " + micId + " not released", t);
                }
            }
        }
    }
}
