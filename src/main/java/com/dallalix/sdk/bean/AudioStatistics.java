/*
 * Holds a bitrate and a loss rate as doubles, set once by the constructor and read through
 * getters; there are no setters, so the values stay as constructed.
 */
package com.dallalix.sdk.bean;

public class AudioStatistics {
    double bitrate;
    double lossRate;

    public AudioStatistics(double bitrate, double lossRate) {
        this.bitrate = bitrate;
        this.lossRate = lossRate;
    }

    public double getBitrate() {
        return bitrate;
    }

    public double getLossRate() {
        return lossRate;
    }

    @Override
    public String toString() {
        return "AudioStatistics{" +
                "bitrate=" + bitrate +
                ", lossRate=" + lossRate +
                '}';
    }
}
