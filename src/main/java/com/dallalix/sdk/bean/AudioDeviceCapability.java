/*
 * Holds a channel count and a sample rate, set through the constructor or the two setters; with no
 * getters, the values are read only through toString or same-package access.
 */
package com.dallalix.sdk.bean;

public class AudioDeviceCapability {
    int channelCount;
    int sampleRate;

    public AudioDeviceCapability(int channelCount, int sampleRate) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }


    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public String toString() {
        return "AudioDeviceCapability{" +
                "channelCount=" + channelCount +
                ", sampleRate=" + sampleRate +
                '}';
    }
}
