/*
 * Carries one encoded audio frame: the byte array, its declared size, format fields, a frame rate,
 * and an audio level with a flag beside it. All eight values come in through the constructor and
 * leave through getters, and there are no setters.
 */
package com.dallalix.sdk.bean;

import java.util.Arrays;

public class EncodedAudioData {
    /**
     * Kept by reference, so changes the caller makes to the array show through getData.
     */
    byte[] data;
    int dataSize;
    int channelCount; // num of audio tracks
    int sampleRate;
    int bitWidth;     // bits per sample
    int frameRate;
    /**
     * audioLevel is stored whatever this flag holds; the class itself reads neither of them.
     */
    boolean useAudioLevel;
    int audioLevel;

    public EncodedAudioData(byte[] data, int dataSize, int channelCount, int sampleRate, int bitWidth, int frameRate, boolean useAudioLevel, int audioLevel) {
        this.data = data;
        this.dataSize = dataSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitWidth = bitWidth;
        this.frameRate = frameRate;
        this.useAudioLevel = useAudioLevel;
        this.audioLevel = audioLevel;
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

    public int getFrameRate() {
        return frameRate;
    }

    public boolean isUseAudioLevel() {
        return useAudioLevel;
    }

    public int getAudioLevel() {
        return audioLevel;
    }

    @Override
    public String toString() {
        // Arrays.toString writes every byte of data, so the string length grows with the frame
        // size.
        return "EncodedAudioData{" +
                "data=" + Arrays.toString(data) +
                ", dataSize=" + dataSize +
                ", channelCount=" + channelCount +
                ", sampleRate=" + sampleRate +
                ", bitWidth=" + bitWidth +
                ", frameRate=" + frameRate +
                ", useAudioLevel=" + useAudioLevel +
                ", audioLevel=" + audioLevel +
                '}';
    }
}
