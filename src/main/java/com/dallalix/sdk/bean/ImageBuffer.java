package com.dallalix.sdk.bean;

import com.dallalix.sdk.constant.VIDEO_TYPE;

/**
 * The picture subscribers see while a published video stream is paused. No getters; the fields
 * are package-private and read by the native side. For VIDEO_TYPE_RGBA8888, data holds width ×
 * height pixels of 4 bytes (R, G, B, A), row after row with no padding.
 */
public class ImageBuffer {
    VIDEO_TYPE type;
    byte[] data;
    int width;
    int height;

    /**
     * type arrives as an int code and is converted by VIDEO_TYPE.toVideoType, so any code other
     * than 0 becomes VIDEO_TYPE_UNKNOWN.
     */
    public ImageBuffer(int type, byte[] data, int width, int height) {
        this.type = VIDEO_TYPE.toVideoType(type);
        this.data = data;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ImageBuffer{" +
                "type=" + type +
                ", dataLength=" + (data == null ? 0 : data.length) +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
