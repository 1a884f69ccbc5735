/*
 * Carries one encoded video frame with its size, dimensions, frame id, timestamp, key-frame flag
 * and H264 profile. The profile enters the constructor as an int and is stored as an H264_PROFILE;
 * setProfile takes the enum directly, and getProfile hands back its ordinal. Callers therefore see
 * an int on both ends while the object holds the enum.
 */
package com.dallalix.sdk.bean;

import com.dallalix.sdk.constant.H264_PROFILE;

public class EncodedVideoData {
    byte[] data;
    int dataSize;          // size of data
    int width;              // in pixels
    int height;             // in pixels
    int frameId;            // incoming frame id since the connection
    long timestampMs;
    boolean isKeyFrame;
    H264_PROFILE profile;

    public EncodedVideoData(byte[] data, int dataSize, int width, int height, int frameId, long timestampMs, boolean isKeyFrame, int profile) {
        this.data = data;
        this.dataSize = dataSize;
        this.width = width;
        this.height = height;
        this.frameId = frameId;
        this.timestampMs = timestampMs;
        this.isKeyFrame = isKeyFrame;
        // The int-to-enum conversion happens only here; setProfile bypasses it.
        this.profile = H264_PROFILE.toH264profile(profile);
    }



    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public void setTimestampMs(long timestampMs) {
        this.timestampMs = timestampMs;
    }

    public void setKeyFrame(boolean keyFrame) {
        isKeyFrame = keyFrame;
    }

    public void setProfile(H264_PROFILE profile) {
        this.profile = profile;
    }


    public int getProfile() {
        // Needs a non-null profile, or the call throws NullPointerException.
        return profile.ordinal();
    }

    public byte[] getData() {
        return data;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameId() {
        return frameId;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public boolean isKeyFrame() {
        return isKeyFrame;
    }

    @Override
    public String toString() {
        // Reads data.length, so toString throws on a null array; unlike the audio classes, it
        // prints only the length and not the bytes.
        return "EncodedVideoData{" +
                "dataLength=" + data.length +
                ", dataSize=" + dataSize +
                ", width=" + width +
                ", height=" + height +
                ", frameId=" + frameId +
                ", timestampMs=" + timestampMs +
                ", isKeyFrame=" + isKeyFrame +
                ", profile=" + profile +
                '}';
    }

}
