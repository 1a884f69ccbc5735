/*
 * Carries one frame of audio as a byte array with its declared size and format fields; every value
 * is fixed at construction and read back through getters.
 */
package com.dallalix.sdk.bean;

import java.util.Arrays;

public class AudioFrameData {
    /**
     * Stored by reference, so the caller and this object share the same array.
     */
    byte[] data;
    int dataSize;
    int channelCount; // num of audio tracks
    int sampleRate;
    int bitWidth;     // bits per sample

    public AudioFrameData(byte[] data, int dataSize, int channelCount, int sampleRate, int bitWidth) {
        this.data = data;
        // Kept exactly as given rather than taken from data.length.
        this.dataSize = dataSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitWidth = bitWidth;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitWidth() {
        return bitWidth;
    }

    @Override
    public String toString() {
        // Arrays.toString writes out every byte, so the string grows with the frame; a null array
        // prints as null.
        return "DecodedAudioData{" +
                "data=" + Arrays.toString(data) +
                ", dataSize=" + dataSize +
                ", channelCount=" + channelCount +
                ", sampleRate=" + sampleRate +
                ", bitWidth=" + bitWidth +
                '}';
    }
}
