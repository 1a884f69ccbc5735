/*
 * Wraps a list of DeviceInfo entries with a count and a device type that arrives as an int and is
 * kept as a DEVICETYPE.
 */
package com.dallalix.sdk.bean;

import com.dallalix.sdk.constant.DEVICETYPE;

import java.util.List;

public class DeviceList {


    DEVICETYPE type;
    int count;
    List<DeviceInfo> devices;


    public DeviceList(int type, int count, List<DeviceInfo> devices) {
        // The int is converted once here; getType later turns the enum back into its ordinal.
        this.type = DEVICETYPE.toDEVICETYPE(type);
        this.count = count;
        this.devices = devices;
    }

    public int getType() {
        // Dereferences type, so it needs a non-null enum.
        return type.ordinal();
    }

    public int getCount() {
        return count;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    @Override
    public String toString() {
        return "DeviceList{" +
                "type=" + type +
                ", count=" + count +
                ", devices=" + devices +
                '}';
    }
}
