/*
 * Gives access to capture devices. It lists and selects devices per type, switches and orients the
 * camera, and runs camera and microphone tests that either render into a view or report through
 * callbacks. The object holds no state: its constructor asks KRtcEngineCtrl for the device manager
 * and discards the result. Every method is a static call on KRtcDeviceManagerCtrl with no instance
 * argument, so all instances drive the same device layer.
 */
package com.dallalix.sdk.api;

import android.opengl.GLSurfaceView;

import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.bean.DeviceList;
import com.dallalix.sdk.callback.LocalAudioDataCallback;
import com.dallalix.sdk.callback.LocalAudioLevelCallback;
import com.dallalix.sdk.callback.LocalVideoDataCallback;
import com.dallalix.sdk.constant.CAMERA_CAPTURE_ORIENTATION;
import com.dallalix.sdk.constant.DEVICETYPE;
import com.dallalix.sdk.mtapi.KRtcDeviceManagerCtrl;
import com.dallalix.sdk.mtapi.KRtcEngineCtrl;

public class KRtcDeviceManager {

    public KRtcDeviceManager() {
        // Only the side effect of this call is used; its return value is dropped.
        KRtcEngineCtrl.getDeviceManager();
    }

    /**
     * <pre>
     * 获取设备列表
     * </pre>
     * @param deviceType
     */
    public DeviceList getDeviceList(DEVICETYPE deviceType) {

        // DEVICETYPE is sent as its ordinal, so reordering the enum changes which device class is
        // requested. A null deviceType throws NullPointerException.
        return KRtcDeviceManagerCtrl.getDeviceList(deviceType.ordinal());
    }

    /**
     * <pre>
     * 手动选择设备
     * </pre>
     * @param deviceType
     * @param device_id
     */
    public int setCurrentDevice(DEVICETYPE deviceType, String device_id) {

        return KRtcDeviceManagerCtrl.setCurrentDevice(deviceType.ordinal(), device_id);
    }

    /**
     * <pre>
     * 获取视频或音频设备
     * </pre>
     * @param deviceType
     */
    public DeviceInfo getCurrentDevice(DEVICETYPE deviceType) {
        return KRtcDeviceManagerCtrl.getCurrentDevice(deviceType.ordinal());
    }

    /**
     * <pre>
     * 切换摄像机位置
     * </pre>
     * @param selectFront
     */
    public int switchCamera(boolean selectFront) {

        return KRtcDeviceManagerCtrl.switchCamera(selectFront);
    }

    /**
     * <pre>
     * 是否当前为前置摄像机
     * </pre>
     */
    public boolean isFrontCamera() {

        return KRtcDeviceManagerCtrl.isFrontCamera();
    }

    /**
     * <pre>
     * 开始视频采集设备测试(视频显示)
     * </pre>
     * @param deviceId:设备id
     * @param local_view:显示窗口
     * @param mirror:是否镜像
     */
    public int startCameraDeviceTest(String deviceId, GLSurfaceView local_view, boolean mirror) {

        return KRtcDeviceManagerCtrl.startCameraDeviceTest(deviceId, local_view, mirror);
    }

    /**
     * Registers a raw video data callback for the camera test on deviceId. This is separate from
     * startCameraDeviceTest, which takes the display view instead.
     */
    public int setStartCameraDeviceTestCallback(String deviceId, LocalVideoDataCallback callback) {

        return KRtcDeviceManagerCtrl.setStartCameraDeviceTestCallback(deviceId, callback);
    }

    /**
     * <pre>
     * 停止视频采集设备测试
     * </pre>
     */
    public void stopCameraDeviceTest() {

        KRtcDeviceManagerCtrl.stopCameraDeviceTest();
    }

    /**
     * <pre>
     * 设置摄像机采集角度
     * </pre>
     * @param deviceId:设备id
     * @param orientation:采集角度
     */
    public int setCameraOrientation(String deviceId,CAMERA_CAPTURE_ORIENTATION orientation) {

        // The orientation is sent as its ordinal, so the declaration order of
        // CAMERA_CAPTURE_ORIENTATION must match what the native side expects.
        return KRtcDeviceManagerCtrl.setCameraOrientation(deviceId,orientation.ordinal());
    }

    /**
     * <pre>
     * 开始音频采集设备测试(音量回调)
     * </pre>
     * @param deviceId:设备id
     * @param callback:音量回调
     */
    public int startMicDeviceTest(String deviceId, LocalAudioLevelCallback callback) {

        return KRtcDeviceManagerCtrl.startMicDeviceTest(deviceId, callback);
    }

    /**
     * Counterpart of startMicDeviceTest that delivers audio data instead of level values to its
     * callback.
     */
    public int setStartMicDeviceTestCallback(String deviceId, LocalAudioDataCallback callback) {

        return KRtcDeviceManagerCtrl.setStartMicDeviceTestCallback(deviceId, callback);
    }

    public void stopMicDeviceTest() {

        KRtcDeviceManagerCtrl.stopMicDeviceTest();
    }
}
