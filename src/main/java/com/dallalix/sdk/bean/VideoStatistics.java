/*
 * Holds one report of video quality (size, encode fps, bitrate, loss, and freeze count and
 * duration), all set once by the constructor and read through getters.
 */
package com.dallalix.sdk.bean;

public class VideoStatistics {
    int width;              // width in pixels
    int height;             // height in pixels
    int frameRate;          // encode fps. fps*intervalTimeSec
    /**
     * For example, 125,000 bytes over a 1-second interval gives 125000 * 8 / (1 * 1000) = 1000
     * kbps.
     */
    double bitrate;          // kbps. intervalBytes * 8 / (intervalTimeSec * 1000)
    /**
     * For example, 10 bytes lost out of 1000 gives round(10 * 256 / 1000) = round(2.56) = 3 on the
     * 0-255 scale.
     */
    double lossRate;         // 0-255. lossFraction = roundf(static_cast<float>(bytesLost) * 256 / totalBytes)
    int freezeCount;        // freeze count
    /**
     * Sums milliseconds across all freezes, so dividing by freezeCount gives the mean freeze
     * length: 900 ms over 3 freezes is 300 ms.
     */
    int totalFreezesDuration;// freeze duration (ms)

    public VideoStatistics(int width, int height, int frameRate, double bitrate, double lossRate, int freezeCount, int totalFreezesDuration) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.lossRate = lossRate;
        this.freezeCount = freezeCount;
        this.totalFreezesDuration = totalFreezesDuration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public double getBitrate() {
        return bitrate;
    }

    public double getLossRate() {
        return lossRate;
    }

    public int getFreezeCount() {
        return freezeCount;
    }

    public int getTotalFreezesDuration() {
        return totalFreezesDuration;
    }

    @Override
    public String toString() {
        return "VideoStatistics{" +
                "width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", bitrate=" + bitrate +
                ", lossRate=" + lossRate +
                ", freezeCount=" + freezeCount +
                ", totalFreezesDuration=" + totalFreezesDuration +
                '}';
    }
}
