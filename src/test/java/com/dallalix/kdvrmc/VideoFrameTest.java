/*
 * Checks VideoFrame end to end: a 4x2 YUV_420_888 image with interleaved chroma is read into a
 * frame, and that frame is then written out as codec images and as raw buffers in each planar and
 * semi-planar layout. cameraFrame builds the shared source frame. layout writes it into a fresh
 * buffer and checks that the returned size matches the buffer's final position. withY builds the
 * expected bytes as the eight luma values followed by the given chroma. Packed and unreadable
 * image formats, and the frame pool's limit and clearing, are covered separately.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** K5: frames read from images and buffers and written in codec layouts; the frame pool. */
@RunWith(RobolectricTestRunner.class)
public class VideoFrameTest {
    /**
     * The luma of every 4x2 frame built here, one byte per pixel; every expected layout begins
     * with these eight bytes.
     */
    private static final byte[] Y = {1, 2, 3, 4, 5, 6, 7, 8};

    /** A 4x2 camera image: Y plane, then U and V interleaved (pixel stride 2) as U20 V30 U21 V31. */
    private static VideoFrame cameraFrame() {
        ByteBuffer nv12 = ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 30, 21, 31});
        VideoFrame frame = new VideoFrame("test");
        // The U plane starts at byte 8 and the V plane at byte 9 of one buffer, both with pixel
        // stride 2, so U is 20, 21 and V is 30, 31; the frame reports I420 afterwards, so
        // readImage has separated the two into planar order.
        frame.readImage(new FakeImage(ImageFormat.YUV_420_888, 4, 2, FakeImage.plane(FakeImage.slice(nv12, 0), 4, 1),
                FakeImage.plane(FakeImage.slice(nv12, 8), 4, 2), FakeImage.plane(FakeImage.slice(nv12, 9), 4, 2)));
        return frame;
    }

    private static byte[] layout(VideoFrame frame, int color, int stride, int size) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // saveBuffer must return exactly the number of bytes it wrote and leave the buffer's
        // position there; a 4x2 frame at stride 4 needs 8 luma plus 2 U plus 2 V bytes, which is
        // 12.
        assertEquals(size, frame.saveBuffer(color, 4, 2, stride, buffer));
        assertEquals(size, buffer.position());
        return buffer.array();
    }

    private static byte[] withY(int... chroma) {
        byte[] b = Arrays.copyOf(Y, Y.length + chroma.length);
        for (int i = 0; i < chroma.length; i++) {
            b[Y.length + i] = (byte) chroma[i];
        }
        return b;
    }

    @Test
    public void readsCameraImageAndWritesCodecInput() {
        VideoFrame frame = cameraFrame();
        assertEquals(ColorFormat.I420, frame.getColor());
        assertEquals(4, frame.getWidth());
        assertEquals(2, frame.getHeight());

        ByteBuffer input = ByteBuffer.allocate(12);
        // Here the V plane starts at byte 8 and U at byte 9 with pixel stride 2, so the codec
        // buffer is expected to hold V30 U20 V31 U21 after the luma.
        FakeImage codecImage = new FakeImage(ColorFormat.FLEX, 4, 2, FakeImage.plane(FakeImage.slice(input, 0), 4, 1),
                FakeImage.plane(FakeImage.slice(input, 9), 4, 2), FakeImage.plane(FakeImage.slice(input, 8), 4, 2));
        assertEquals(14, frame.saveImage(codecImage, ColorFormat.FLEX));
        assertArrayEquals(withY(30, 20, 31, 21), input.array());

        // a YV12 input Image gets the YV12 layout, as a YV12 buffer does
        ByteBuffer yv12 = ByteBuffer.allocate(12);
        // YV12 puts the whole V plane before the U plane, giving 30, 31 then 20, 21.
        assertEquals(12, frame.saveImage(FakeImage.i420(ColorFormat.YV12, 4, 2, 4, yv12), ColorFormat.YV12));
        assertArrayEquals(withY(30, 31, 20, 21), yv12.array());
    }

    @Test
    public void writesEachCodecLayout() {
        VideoFrame frame = cameraFrame();
        assertArrayEquals(withY(20, 21, 30, 31), layout(frame, ColorFormat.I420, 4, 12));
        assertArrayEquals(withY(30, 31, 20, 21), layout(frame, ColorFormat.YV12, 4, 12));
        assertArrayEquals(withY(20, 30, 21, 31), layout(frame, ColorFormat.NV12, 4, 12));
        assertArrayEquals(withY(30, 20, 31, 21), layout(frame, ColorFormat.NV21, 4, 12));
        // Stride 6 pads each 4-byte luma row by two bytes: luma row 2 starts at index 6 (value 5),
        // U starts at 6 * 2 = 12, and with a chroma stride of 3 V starts at 12 + 3 = 15, for 18
        // bytes in all.
        byte[] strided = layout(frame, ColorFormat.I420, 6, 18);
        assertEquals(5, strided[6]);
        assertEquals(20, strided[12]);
        assertEquals(30, strided[15]);

        ByteBuffer untouched = ByteBuffer.allocate(12);
        // FLEX is not a buffer layout: saveBuffer returns 0 and leaves the buffer's position
        // unmoved.
        assertEquals(0, frame.saveBuffer(ColorFormat.FLEX, 4, 2, 4, untouched));
        assertEquals(0, untouched.position());
    }

    @Test
    public void readsPackedImagesAndBlacksOutUnknownOnes() {
        VideoFrame frame = new VideoFrame("test");
        // A 2x2 RGBA plane with row stride 12 and pixel stride 4 is kept packed: the frame keeps
        // the pixel format and takes the plane's row stride.
        frame.readImage(new FakeImage(PixelFormat.RGBA_8888, 2, 2, FakeImage.plane(ByteBuffer.allocate(24), 12, 4)));
        assertEquals(PixelFormat.RGBA_8888, frame.getColor());
        assertEquals(12, frame.getStride());

        // A JPEG image is not decoded; writing the frame afterwards gives black at the image's 4x2
        // size, luma 16 and chroma 128.
        frame.readImage(new FakeImage(ImageFormat.JPEG, 4, 2, FakeImage.plane(ByteBuffer.allocate(100), 0, 0)));
        assertArrayEquals(new byte[]{16, 16, 16, 16, 16, 16, 16, 16, (byte) 128, (byte) 128, (byte) 128, (byte) 128},
                layout(frame, ColorFormat.I420, 4, 12));
    }

    @Test
    public void poolKeepsAtMostItsLimit() {
        // The pool holds at most 2 frames.
        VideoFrame.Pool pool = new VideoFrame.Pool("test", 2);
        VideoFrame a = cameraFrame(), b = cameraFrame(), c = cameraFrame();
        pool.put(a);
        pool.put(b);
        // The third put goes over the limit of 2, so c is released (its width drops to 0) rather
        // than kept; putting null neither throws nor takes a slot.
        pool.put(c);
        pool.put(null);
        assertEquals(0, c.getWidth());
        assertEquals(4, b.getWidth());
        // Frames come back in the order they were put; once the pool is empty, get makes a new,
        // empty frame.
        assertSame(a, pool.get());
        assertSame(b, pool.get());
        VideoFrame fresh = pool.get();
        assertNotSame(c, fresh);
        assertEquals(0, fresh.getWidth());

        pool.put(a);
        // clear releases every pooled frame, so a is emptied and is not handed out again.
        pool.clear();
        assertEquals(0, a.getWidth());
        assertNotSame(a, pool.get());
    }
}
