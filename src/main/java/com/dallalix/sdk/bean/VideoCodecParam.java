package com.dallalix.sdk.bean;

/**
 * Encoding parameters the SDK recommends for one layer of a published stream. No getters; the
 * fields are package-private.
 */
public class VideoCodecParam {
    int width;       // in pixels
    int height;      // in pixels
    int maxFps;
    int maxBitrate;  // kbps

    public VideoCodecParam(int width, int height, int maxFps, int maxBitrate) {
        this.width = width;
        this.height = height;
        this.maxFps = maxFps;
        this.maxBitrate = maxBitrate;
    }

    @Override
    public String toString() {
        return "VideoCodecParam{" +
                "width=" + width +
                ", height=" + height +
                ", maxFps=" + maxFps +
                ", maxBitrate=" + maxBitrate +
                '}';
    }
}
