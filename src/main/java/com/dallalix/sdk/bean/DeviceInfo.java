package com.dallalix.sdk.bean;

/**
 * One audio or video device of the host. deviceId is the id the device calls take; deviceName is
 * the text shown to the user.
 */
public class DeviceInfo {
    String deviceId;
    String deviceName;

    public DeviceInfo(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
