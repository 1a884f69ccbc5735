/*
 * Defines the library's own integer video-format codes and converts between them and Android
 * ImageFormat values.
 */
package com.dallalix.kdvrmc;

import android.graphics.ImageFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoType {

    public static final int UNKNOWN = 0;
    public static final int I420    = 1;
    public static final int IYUV    = 2;
    public static final int RGB24   = 3;
    public static final int ABGR    = 4;
    public static final int ARGB    = 5;
    public static final int ARGB4444= 6;
    public static final int RGB565  = 7;
    public static final int ARGB1555= 8;
    public static final int YUY2    = 9;
    public static final int YV12    = 10;
    public static final int UYVY    = 11;
    public static final int MJPEG   = 12;
    // android camera default
    public static final int NV21    = 13;
    public static final int NV12    = 14;
    public static final int BGRA    = 15;

    /**
     * Marker for parameters that hold one of these codes; it is kept only in source and checks
     * nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{}

    /**
     * Six ImageFormat values have a code here, with YUV_420_888 mapping to I420; any other value
     * gives UNKNOWN.
     */
    public static int fromImageFormat(int fmt) {
        switch (fmt) {
            case ImageFormat.YUV_420_888:
                return I420;
            case ImageFormat.RGB_565:
                return RGB565;
            case ImageFormat.NV21:
                return NV21;
            case ImageFormat.YV12:
                return YV12;
            case ImageFormat.JPEG:
                return MJPEG;
            case ImageFormat.YUY2:
                return YUY2;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Inverse of fromImageFormat for the same six codes, so
     * toImageFormat(fromImageFormat(ImageFormat.NV21)) gives NV21 back; other codes such as IYUV
     * or ARGB give ImageFormat.UNKNOWN.
     */
    public static int toImageFormat(@Type int type) {
        switch (type) {
            case I420:
                return ImageFormat.YUV_420_888;
            case RGB565:
                return ImageFormat.RGB_565;
            case NV21:
                return ImageFormat.NV21;
            case YV12:
                return ImageFormat.YV12;
            case MJPEG:
                return ImageFormat.JPEG;
            case YUY2:
                return ImageFormat.YUY2;
            default:
                return ImageFormat.UNKNOWN;
        }
    }
}
