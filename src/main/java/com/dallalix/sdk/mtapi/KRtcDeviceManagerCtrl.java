/*
 * Static native entry points for listing, selecting and testing capture devices and for switching
 * cameras. Unlike the client methods, they take no instance handle, so nothing in their arguments
 * ties a call to one instance.
 */
package com.dallalix.sdk.mtapi;

import android.opengl.GLSurfaceView;

import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.bean.DeviceList;
import com.dallalix.sdk.callback.LocalAudioDataCallback;
import com.dallalix.sdk.callback.LocalAudioLevelCallback;
import com.dallalix.sdk.callback.LocalVideoDataCallback;

public class KRtcDeviceManagerCtrl {

    public static native DeviceList getDeviceList(int devceType);

    /**
     * The same micId goes here with a data callback and to startMicDeviceTest with a level
     * callback, and the two are separate native entry points.
     */
    public static native int setStartMicDeviceTestCallback(String micId, LocalAudioDataCallback localAudioDataCallback);

    public static native int setStartCameraDeviceTestCallback(String cameraId, LocalVideoDataCallback localVideoDataCallback);

    public static native int startMicDeviceTest(String micId,LocalAudioLevelCallback localAudioLevelCallback);

    public static native int startCameraDeviceTest(String cameraId,GLSurfaceView localSurfaceView, boolean enableMirror);

    public static native void stopMicDeviceTest();

    public static native void stopCameraDeviceTest();

    public static native int setCurrentDevice(int deviceType,String deviceId);

    public static native int setCameraOrientation(String cameraId,int orientation);

    public static native DeviceInfo getCurrentDevice(int deviceType);

    public static native int switchCamera(boolean switchToFront);

    public static native boolean isFrontCamera();
}
