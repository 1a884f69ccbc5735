package com.dallalix.stubs;

import android.util.Log;

import com.dallalix.kdvrmc.ColorFormat;
import com.dallalix.kdvrmc.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.VideoFrame (native-lib): the frame the
 * Java handle points at, with its pixel work.
 *
 * The frame keeps the bytes it was given in their own layout: a YUV 4:2:0 layout (codec colours
 * I420 19, YV12 20, NV12 21, NV21 39, with a row stride and rows per plane) or a packed RGB layout
 * (PixelFormat RGBA_8888 1, RGBX_8888 2, RGB_888 3, RGB_565 4, with a row stride). Image planes
 * (readYuv) and black frames are kept as compact I420. The writers read any of these, convert RGB
 * to YUV (BT.601, video range) and scale by nearest sample when the requested size differs.
 */
@Implements(value = VideoFrame.class, isInAndroidSdk = false)
public class ShadowVideoFrame {
    private static final String TAG = "kdvrmc:SVFrame";

    private String category;
    private int color;
    private int width;
    private int height;
    private int stride;
    private int sliceHeight;
    private long timestampMs;
    private boolean key;
    private int rotation;
    private byte[] bytes;

    @Implementation
    protected void init(String category) {
        this.category = category;
        clear();
    }

    @Implementation
    protected void destroy() {
        clear();
    }

    @Implementation
    protected synchronized void clear() {
        color = 0;
        width = 0;
        height = 0;
        stride = 0;
        sliceHeight = 0;
        timestampMs = 0;
        key = false;
        rotation = 0;
        bytes = null;
    }

    @Implementation
    protected synchronized void setTimestampMs(long timestamp_ms) {
        timestampMs = timestamp_ms;
    }

    @Implementation
    protected synchronized long getTimestampMs() {
        return timestampMs;
    }

    @Implementation
    protected synchronized int getColor() {
        return color;
    }

    @Implementation
    protected synchronized int getWidth() {
        return width;
    }

    @Implementation
    protected synchronized int getHeight() {
        return height;
    }

    @Implementation
    protected synchronized int getStride() {
        return stride;
    }

    @Implementation
    protected synchronized boolean isKey() {
        return key;
    }

    @Implementation
    protected synchronized void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** The rotation set by the capturer or decoder; the Java class has no getter for it. */
    public synchronized int getRotation() {
        return rotation;
    }

    /**
     * Copies a buffer in the given layout from its position to its limit. A stride or slice height
     * of 0 means a compact layout. Throws for a colour it cannot read or a buffer that is too short.
     */
    @Implementation
    protected synchronized void readBuffer(int color, int width, int height, int stride, int slice_height, ByteBuffer buffer) {
        int bpp = bytesPerPixel(color);
        if (bpp == 0) {
            throw new IllegalArgumentException("unsupported color to read: " + color);
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("invalid size to read: " + width + "x" + height);
        }
        if (stride <= 0) {
            stride = width * bpp;
        } else if (stride < width * bpp) {
            throw new IllegalArgumentException("stride " + stride + " is less than a row of " + width + " pixels");
        }
        if (slice_height < height) {
            slice_height = height;
        }
        int need = extent(color, width, height, stride, slice_height);
        ByteBuffer src = buffer.duplicate();
        if (src.remaining() < need) {
            throw new IllegalArgumentException(String.format("buffer of %d bytes is too short for color %d %dx%d stride:%d, needs %d",
                    src.remaining(), color, width, height, stride, need));
        }
        byte[] data = new byte[need];
        src.get(data);
        set(color, width, height, stride, slice_height, data);
    }

    /**
     * Copies a whole frame held in an array; the row stride is also the width. Data too short for
     * the layout leaves the frame empty.
     */
    @Implementation
    protected synchronized void saveBytes(int color, byte[] data, int stride, int height) {
        int bpp = bytesPerPixel(color);
        int width = bpp == 0 ? 0 : stride / bpp;
        if (bpp == 0 || data == null || width <= 0 || height <= 0
                || data.length < extent(color, width, height, stride, height)) {
            Log.w(TAG, category + String.format(": cannot save %d bytes as color %d stride:%d height:%d",
                    data == null ? 0 : data.length, color, stride, height));
            clear();
            return;
        }
        set(color, width, height, stride, height, data.clone());
    }

    @Implementation
    protected synchronized void fillBlack(int width, int height) {
        if (width <= 0 || height <= 0) {
            clear();
            return;
        }
        int ySize = width * height;
        byte[] data = new byte[i420Size(width, height)];
        for (int i = 0; i < data.length; ++i) {
            data[i] = (byte) (i < ySize ? 16 : 128);
        }
        set(ColorFormat.I420, width, height, width, height, data);
    }

    /**
     * Reads three planes, each with its row stride and pixel stride (pitch), into compact I420.
     */
    @Implementation
    protected synchronized void readYuv(int width, int height,
                                        ByteBuffer plane_y, int stride_y, int pitch_y,
                                        ByteBuffer plane_u, int stride_u, int pitch_u,
                                        ByteBuffer plane_v, int stride_v, int pitch_v) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("invalid size to read: " + width + "x" + height);
        }
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        checkPlane(plane_y, width, height, stride_y, pitch_y);
        checkPlane(plane_u, cw, ch, stride_u, pitch_u);
        checkPlane(plane_v, cw, ch, stride_v, pitch_v);

        byte[] data = new byte[i420Size(width, height)];
        int uOffset = width * height;
        int vOffset = uOffset + cw * ch;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                data[y * width + x] = plane_y.get(y * stride_y + x * pitch_y);
            }
        }
        for (int y = 0; y < ch; ++y) {
            for (int x = 0; x < cw; ++x) {
                data[uOffset + y * cw + x] = plane_u.get(y * stride_u + x * pitch_u);
                data[vOffset + y * cw + x] = plane_v.get(y * stride_v + x * pitch_v);
            }
        }
        set(ColorFormat.I420, width, height, width, height, data);
    }

    /**
     * Writes three planes, each with its row stride and pixel stride, and returns the bytes the
     * planes span; 0 when the frame is empty or a plane buffer is too small.
     */
    @Implementation
    protected synchronized int writeYuv(int width, int height,
                                        ByteBuffer plane_y, int stride_y, int pitch_y,
                                        ByteBuffer plane_u, int stride_u, int pitch_u,
                                        ByteBuffer plane_v, int stride_v, int pitch_v) {
        if (bytes == null || width <= 0 || height <= 0) {
            return 0;
        }
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int ySpan = span(width, height, stride_y, pitch_y);
        int uSpan = span(cw, ch, stride_u, pitch_u);
        int vSpan = span(cw, ch, stride_v, pitch_v);
        if (plane_y == null || plane_u == null || plane_v == null || ySpan <= 0 || uSpan <= 0 || vSpan <= 0
                || plane_y.capacity() < ySpan || plane_u.capacity() < uSpan || plane_v.capacity() < vSpan) {
            Log.w(TAG, category + String.format(": planes are too small for %dx%d", width, height));
            return 0;
        }
        ByteBuffer dy = plane_y.duplicate();
        ByteBuffer du = plane_u.duplicate();
        ByteBuffer dv = plane_v.duplicate();
        dy.clear();
        du.clear();
        dv.clear();
        int[] uv = new int[2];
        for (int y = 0; y < height; ++y) {
            int sy = y * this.height / height;
            for (int x = 0; x < width; ++x) {
                dy.put(y * stride_y + x * pitch_y, (byte) lumaAt(x * this.width / width, sy));
            }
        }
        int scw = (this.width + 1) / 2;
        int sch = (this.height + 1) / 2;
        for (int y = 0; y < ch; ++y) {
            for (int x = 0; x < cw; ++x) {
                chromaAt(x * scw / cw, y * sch / ch, uv);
                du.put(y * stride_u + x * pitch_u, (byte) uv[0]);
                dv.put(y * stride_v + x * pitch_v, (byte) uv[1]);
            }
        }
        return ySpan + uSpan + vSpan;
    }

    @Implementation
    protected int writeI420(int width, int height, ByteBuffer plane_y, int stride_y, int pitch_y) {
        return write(ColorFormat.I420, width, height, plane_y, stride_y, pitch_y);
    }

    @Implementation
    protected int writeYV12(int width, int height, ByteBuffer plane_y, int stride_y, int pitch_y) {
        return write(ColorFormat.YV12, width, height, plane_y, stride_y, pitch_y);
    }

    @Implementation
    protected int writeNV12(int width, int height, ByteBuffer plane_y, int stride_y, int pitch_y) {
        return write(ColorFormat.NV12, width, height, plane_y, stride_y, pitch_y);
    }

    @Implementation
    protected int writeNV21(int width, int height, ByteBuffer plane_y, int stride_y, int pitch_y) {
        return write(ColorFormat.NV21, width, height, plane_y, stride_y, pitch_y);
    }

    /**
     * Writes the whole layout into one buffer from index 0: luma rows of stride bytes, then the
     * chroma plane(s) with rows of half the stride (planar) or the stride (semi-planar). Returns
     * the layout size; 0 when the frame is empty or the buffer is smaller than that.
     */
    private synchronized int write(int layout, int width, int height, ByteBuffer buffer, int stride, int pitch) {
        if (bytes == null || buffer == null || width <= 0 || height <= 0) {
            return 0;
        }
        if (pitch <= 0) {
            pitch = 1;
        }
        if (stride <= 0) {
            stride = width * pitch;
        }
        int size = layoutSize(layout, stride, height);
        if (buffer.capacity() < size) {
            Log.w(TAG, category + String.format(": buffer of %d bytes is too small for color %d %dx%d stride:%d, needs %d",
                    buffer.capacity(), layout, width, height, stride, size));
            return 0;
        }
        ByteBuffer dst = buffer.duplicate();
        dst.clear();
        for (int y = 0; y < height; ++y) {
            int sy = y * this.height / height;
            for (int x = 0; x < width; ++x) {
                dst.put(y * stride + x * pitch, (byte) lumaAt(x * this.width / width, sy));
            }
        }

        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int scw = (this.width + 1) / 2;
        int sch = (this.height + 1) / 2;
        int chromaOffset = stride * height;
        boolean planar = layout == ColorFormat.I420 || layout == ColorFormat.YV12;
        int cstride = planar ? (stride + 1) / 2 : (stride + 1) & ~1;
        // offsets of U and V: their own planes, or the two bytes of each interleaved pair
        int uOffset, vOffset, step;
        if (planar) {
            int second = chromaOffset + cstride * ch;
            uOffset = layout == ColorFormat.I420 ? chromaOffset : second;
            vOffset = layout == ColorFormat.I420 ? second : chromaOffset;
            step = pitch;
        } else {
            uOffset = chromaOffset + (layout == ColorFormat.NV12 ? 0 : pitch);
            vOffset = chromaOffset + (layout == ColorFormat.NV12 ? pitch : 0);
            step = 2 * pitch;
        }
        int[] uv = new int[2];
        for (int y = 0; y < ch; ++y) {
            for (int x = 0; x < cw; ++x) {
                chromaAt(x * scw / cw, y * sch / ch, uv);
                dst.put(uOffset + y * cstride + x * step, (byte) uv[0]);
                dst.put(vOffset + y * cstride + x * step, (byte) uv[1]);
            }
        }
        return size;
    }

    //===============================================
    // layouts
    //===============================================

    private void set(int color, int width, int height, int stride, int sliceHeight, byte[] data) {
        this.color = color;
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sliceHeight = sliceHeight;
        this.bytes = data;
    }

    private static boolean isYuv(int color) {
        return color == ColorFormat.I420 || color == ColorFormat.YV12
                || color == ColorFormat.NV12 || color == ColorFormat.NV21;
    }

    /** Bytes per pixel of the first plane; 0 for a colour the frame cannot hold. */
    private static int bytesPerPixel(int color) {
        if (isYuv(color)) {
            return 1;
        }
        switch (color) {
            case 1: // RGBA_8888
            case 2: // RGBX_8888
                return 4;
            case 3: // RGB_888
                return 3;
            case 4: // RGB_565
                return 2;
            default:
                return 0;
        }
    }

    private static int i420Size(int width, int height) {
        return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
    }

    /** Offset of the first chroma plane, or of the interleaved chroma plane. */
    private static int chromaOffset(int stride, int sliceHeight) {
        return stride * sliceHeight;
    }

    private static int chromaStride(int color, int stride) {
        return (color == ColorFormat.I420 || color == ColorFormat.YV12) ? (stride + 1) / 2 : (stride + 1) & ~1;
    }

    /** Bytes from the start of a layout to the end of its last pixel. */
    private static int extent(int color, int width, int height, int stride, int sliceHeight) {
        if (!isYuv(color)) {
            return (height - 1) * stride + width * bytesPerPixel(color);
        }
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int cstride = chromaStride(color, stride);
        int cslice = (sliceHeight + 1) / 2;
        if (color == ColorFormat.I420 || color == ColorFormat.YV12) {
            return chromaOffset(stride, sliceHeight) + cstride * cslice + (ch - 1) * cstride + cw;
        }
        return chromaOffset(stride, sliceHeight) + (ch - 1) * cstride + 2 * cw;
    }

    /** Whole size of a single-buffer YUV layout, every row counted at its full stride. */
    private static int layoutSize(int color, int stride, int height) {
        return stride * height + ((color == ColorFormat.I420 || color == ColorFormat.YV12) ? 2 : 1)
                * chromaStride(color, stride) * ((height + 1) / 2);
    }

    private static int span(int cols, int rows, int stride, int pitch) {
        if (stride <= 0 || pitch <= 0) {
            return 0;
        }
        return (rows - 1) * stride + (cols - 1) * pitch + 1;
    }

    private static void checkPlane(ByteBuffer plane, int cols, int rows, int stride, int pitch) {
        int need = span(cols, rows, stride, pitch);
        if (plane == null || need <= 0 || plane.limit() < need) {
            throw new IllegalArgumentException(String.format("plane of %d bytes is too short for %dx%d stride:%d pitch:%d",
                    plane == null ? 0 : plane.limit(), cols, rows, stride, pitch));
        }
    }

    //===============================================
    // samples of the held frame
    //===============================================

    private int u8(int index) {
        return bytes[index] & 0xff;
    }

    /** Red, green and blue of one pixel of an RGB frame, packed as 0xRRGGBB. */
    private int rgbAt(int x, int y) {
        int o = y * stride + x * bytesPerPixel(color);
        if (color == 4) {
            int v = u8(o) | (u8(o + 1) << 8);
            int r = (v >> 11) & 0x1f;
            int g = (v >> 5) & 0x3f;
            int b = v & 0x1f;
            return (((r << 3) | (r >> 2)) << 16) | (((g << 2) | (g >> 4)) << 8) | ((b << 3) | (b >> 2));
        }
        return (u8(o) << 16) | (u8(o + 1) << 8) | u8(o + 2);
    }

    private int lumaAt(int x, int y) {
        if (isYuv(color)) {
            return u8(y * stride + x);
        }
        int rgb = rgbAt(x, y);
        int r = rgb >> 16, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        return ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
    }

    /** U and V of the chroma sample at (cx, cy); for RGB, from the mean of its 2x2 pixels. */
    private void chromaAt(int cx, int cy, int[] uv) {
        if (isYuv(color)) {
            int offset = chromaOffset(stride, sliceHeight);
            int cstride = chromaStride(color, stride);
            switch (color) {
                case ColorFormat.I420:
                    uv[0] = u8(offset + cy * cstride + cx);
                    uv[1] = u8(offset + cstride * ((sliceHeight + 1) / 2) + cy * cstride + cx);
                    break;
                case ColorFormat.YV12:
                    uv[1] = u8(offset + cy * cstride + cx);
                    uv[0] = u8(offset + cstride * ((sliceHeight + 1) / 2) + cy * cstride + cx);
                    break;
                case ColorFormat.NV12:
                    uv[0] = u8(offset + cy * cstride + 2 * cx);
                    uv[1] = u8(offset + cy * cstride + 2 * cx + 1);
                    break;
                default: // NV21
                    uv[1] = u8(offset + cy * cstride + 2 * cx);
                    uv[0] = u8(offset + cy * cstride + 2 * cx + 1);
                    break;
            }
            return;
        }
        int r = 0, g = 0, b = 0, n = 0;
        for (int y = 2 * cy; y < Math.min(2 * cy + 2, height); ++y) {
            for (int x = 2 * cx; x < Math.min(2 * cx + 2, width); ++x) {
                int rgb = rgbAt(x, y);
                r += rgb >> 16;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
                ++n;
            }
        }
        r /= n;
        g /= n;
        b /= n;
        uv[0] = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
        uv[1] = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
    }
}
