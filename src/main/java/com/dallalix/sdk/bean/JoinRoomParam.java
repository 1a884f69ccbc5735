/*
 * Holds the confE164 string and a maximum downstream bitrate in kbps, set through the constructor
 * or setters; with no getters, the values are read through toString or same-package access.
 */
package com.dallalix.sdk.bean;

public class JoinRoomParam {

    String confE164;
    int bitrate;//max down bitrate for video and audio.kbps

    public JoinRoomParam(String confE164, int bitrate) {
        this.confE164 = confE164;
        this.bitrate = bitrate;
    }

    public void setConfE164(String confE164) {
        this.confE164 = confE164;
    }



    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        return "JoinRoomParam{" +
                "confE164='" + confE164 + '\'' +
                ", bitrate=" + bitrate +
                '}';
    }
}
