/*
 * A hand-built android.media.Image for tests. Format, size and planes are fixed at construction,
 * and each plane is a buffer with its row and pixel stride. The timestamp, transform and scaling
 * mode are 0, and close does nothing.
 */
package com.dallalix.kdvrmc;

import android.media.Image;

import java.nio.ByteBuffer;

/** An Image over plain buffers, as a camera, screen or codec hands one out. */
final class FakeImage extends Image {
    private final int format, width, height;
    private final Plane[] planes;

    FakeImage(int format, int width, int height, Plane... planes) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.planes = planes;
    }

    static Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    /** I420 in one buffer: Y rows of stride bytes, then U and V rows of half that. */
    static FakeImage i420(int format, int width, int height, int stride, ByteBuffer buffer) {
        // For example, stride 8 and height 5 give u = 40 and v = 40 + 4 * 3 = 52; odd heights
        // round the chroma rows up.
        int u = stride * height, v = u + stride / 2 * ((height + 1) / 2);
        // Each plane works on a duplicate, so reading it moves neither the caller's buffer nor the
        // other planes.
        return new FakeImage(format, width, height, plane(buffer.duplicate(), stride, 1),
                plane(slice(buffer, u), stride / 2, 1), plane(slice(buffer, v), stride / 2, 1));
    }

    /**
     * The slice starts at offset and runs to the buffer's limit, sharing its bytes.
     */
    static ByteBuffer slice(ByteBuffer buffer, int offset) {
        ByteBuffer b = buffer.duplicate();
        b.position(offset);
        return b.slice();
    }

    @Override public int getFormat() { return format; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public long getTimestamp() { return 0; }
    @Override public int getTransform() { return 0; }
    @Override public int getScalingMode() { return 0; }
    @Override public Plane[] getPlanes() { return planes; }
    @Override public void close() { }
}
