package com.dallalix.sdk.bean;

import com.dallalix.sdk.constant.RESOLUTION;

import java.util.Arrays;

public class MainVideoStreamParam {


    int layerCount; //number of stream to publish [0,3]
    RESOLUTION maxResolution; //max resolution of main stream.
    //In the case of svc, the resolution of the substream is obtained by analogy
    //For example: layerCount = 3, maxResolution = r720,
    //             then the resolutions of low, medium, and high are respectively
    //             r360,r540,r720
    int maxFps; //max fps to publish [0,30]
    /**
     * Kept by reference, not copied, so later writes to the caller's array show through. Its
     * length is not checked against layerCount.
     */
    int bitrate[]; //max bitrate to publish,from low stream to high stream.kbps
    int mediaIndex;

    /**
     * The ranges in the field comments, [0,3] layers and [0,30] fps, are not enforced here.
     */
    public MainVideoStreamParam(int layerCount, RESOLUTION maxResolution, int maxFps, int[] bitrate, int mediaIndex) {
        this.layerCount = layerCount;
        this.maxResolution = maxResolution;
        this.maxFps = maxFps;
        this.bitrate = bitrate;
        this.mediaIndex = mediaIndex;
    }

    public int getLayerCount() {
        return layerCount;
    }

    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
    }

    /**
     * Returns RESOLUTION's declaration position, so reordering those constants changes this value;
     * maxResolution must be non-null.
     */
    public int getMaxResolution() {
        return maxResolution.ordinal();
    }

    public void setMaxResolution(RESOLUTION maxResolution) {
        this.maxResolution = maxResolution;
    }

    public int getMaxFps() {
        return maxFps;
    }

    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }

    public int[] getBitrate() {
        return bitrate;
    }

    public void setBitrate(int[] bitrate) {
        this.bitrate = bitrate;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    @Override
    public String toString() {
        return "PublishVideoStreamParam{" +
                ", layerCount=" + layerCount +
                ", maxResolution=" + maxResolution +
                ", maxFps=" + maxFps +
                ", maxBitrate=" + Arrays.toString(bitrate) +
                ", mediaIndex=" + mediaIndex +
                '}';
    }
}
