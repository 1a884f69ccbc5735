/*
 * Carries one planar YUV video frame: width and height, a stride and a byte array for each plane,
 * and a timestamp. Each value can be set by the constructor or its own setter and read back by a
 * getter. The three arrays and three strides can thus be replaced independently, and no method
 * checks them against each other.
 */
package com.dallalix.sdk.bean;

public class VideoFrameData {
    int width;
    int height;

    /**
     * A stride is the byte count from the start of one row of its plane to the next, and it can
     * exceed the pixel width when rows are padded.
     */
    int strideY;         //Y
    int strideU;         //U
    int strideV;         //V

    byte[] dataY;         //Y平数据
    byte[] dataU;         //U平数据
    byte[] dataV;         //V平数据
    long timestampMs;        //本地时间戳 毫秒


    public VideoFrameData(int width, int height, int strideY, int strideU, int strideV, byte[] dataY, byte[] dataU, byte[] dataV, long timestampMs) {
        this.width = width;
        this.height = height;
        this.strideY = strideY;
        this.strideU = strideU;
        this.strideV = strideV;
        // The arrays are stored by reference, so writes to the caller's arrays show through the
        // getters.
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.timestampMs = timestampMs;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStrideY(int strideY) {
        this.strideY = strideY;
    }

    public void setStrideU(int strideU) {
        this.strideU = strideU;
    }

    public void setStrideV(int strideV) {
        this.strideV = strideV;
    }

    public void setDataY(byte[] dataY) {
        this.dataY = dataY;
    }

    public void setDataU(byte[] dataU) {
        this.dataU = dataU;
    }

    public void setDataV(byte[] dataV) {
        this.dataV = dataV;
    }

    public void setTimestampMs(long timestampMs) {
        this.timestampMs = timestampMs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStrideY() {
        return strideY;
    }

    public int getStrideU() {
        return strideU;
    }

    public int getStrideV() {
        return strideV;
    }

    public byte[] getDataY() {
        return dataY;
    }

    public byte[] getDataU() {
        return dataU;
    }

    public byte[] getDataV() {
        return dataV;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    @Override
    public String toString() {
        // Reads the length of all three arrays, so any null plane makes toString throw
        // NullPointerException; the plane bytes themselves are not printed.
        return "VideoFrameData{" +
                "width=" + width +
                ", height=" + height +
                ", strideY=" + strideY +
                ", strideU=" + strideU +
                ", strideV=" + strideV +
                ", dataYlength=" + dataY.length +
                ", dataUlength=" + dataU.length +
                ", dataVlength=" + dataV.length +
                ", timestampMs=" + timestampMs +
                '}';
    }
}
