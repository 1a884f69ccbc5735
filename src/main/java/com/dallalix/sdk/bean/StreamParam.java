/*
 * Describes one stream by direction, media index, layer count, size limits, frame rate and
 * bitrate. The direction arrives as an int and is converted once to STREAM_TYPE; all values are
 * then read through getters, and there are no setters.
 */
package com.dallalix.sdk.bean;

import com.dallalix.sdk.constant.STREAM_TYPE;

public class StreamParam {
    STREAM_TYPE type;    //pub or sub
    int mediaIndex;  //0:main;1~4:dual
    int layerCount;  //0:orig stream;n:svc stream
    int width;       //stream width: -1:不限
    int height;      //stream height: -1:不限
    int maxFps;      //max fps to publish
    int maxBitrate;  //kbps.



    public StreamParam(int type, int mediaIndex, int layerCount, int width, int height, int maxFps, int maxBitrate) {
        this.type = STREAM_TYPE.toStreamType(type);
        this.mediaIndex = mediaIndex;
        this.layerCount = layerCount;
        this.width = width;
        this.height = height;
        this.maxFps = maxFps;
        this.maxBitrate = maxBitrate;
    }

    /**
     * Unlike DeviceList and SubscribeStreamParam, this returns the enum itself rather than its
     * ordinal.
     */
    public STREAM_TYPE getType() {
        return type;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public int getLayerCount() {
        return layerCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxFps() {
        return maxFps;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    @Override
    public String toString() {
        return "StreamParam{" +
                "type=" + type +
                ", mediaIndex=" + mediaIndex +
                ", layerCount=" + layerCount +
                ", width=" + width +
                ", height=" + height +
                ", maxFps=" + maxFps +
                ", maxBitrate=" + maxBitrate +
                '}';
    }
}
