/*
 * Holds a single maximum bitrate, set by the constructor or setMaxBitrate; with no getter, it is
 * read only through toString or same-package access.
 */
package com.dallalix.sdk.bean;

public class DualVideoStreamParam {


    public DualVideoStreamParam(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    int maxBitrate;//max bitrate of dual stream.kbps

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    @Override
    public String toString() {
        return "DualVideoStreamParam{" +
                "maxBitrate=" + maxBitrate +
                '}';
    }
}
