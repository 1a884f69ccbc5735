/*
 * Wraps a native video frame, driven through native methods, that can be filled from an Android
 * Image and written into an encoder's input Image or ByteBuffer in one of several YUV layouts. The
 * nested Pool recycles frames so callers and the encoder reuse them instead of allocating one per
 * picture. readImage brings pixels in by the Image's format, saveImage and saveBuffer write them
 * out in the color chosen by the caller, and getSavableColors lists the colors an encoder may ask
 * for.
 */
package com.dallalix.kdvrmc;

import android.media.Image;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public final class VideoFrame {

    private static final String TAG = "kdvrmc:JVFrame";

    private long _native_frame;

    /**
     * get(), put() and clear() all lock the list, so a producer thread and an encoder worker can
     * share one pool. Up to m_limit frames are kept; extra frames are cleared and left to the
     * garbage collector.
     */
    public static final class Pool {
        private LinkedList<VideoFrame> m_list = new LinkedList<VideoFrame>();
        private String m_category;
        private int m_limit;

        public Pool(String category, int limit) {
            m_category = category;
            m_limit = limit;
        }

        @Override
        protected void finalize() {
            clear();
        }

        /**
         * Reuses the oldest pooled frame, or makes a new one tagged with the pool's category when
         * the list is empty, so it never returns null.
         */
        public VideoFrame get() {
            VideoFrame frame = null;
            synchronized (m_list) {
                if (m_list.size() > 0) {
                    frame = m_list.getFirst();
                    m_list.removeFirst();
                }
            }

            if (frame == null)
                frame = new VideoFrame(m_category);
            return frame;
        }

        /**
         * Null is ignored. When the list already holds m_limit frames the frame is cleared instead
         * of kept: with a limit of 5, a sixth returned frame is not pooled.
         */
        public void put(VideoFrame frame) {
            if (null == frame)
                return;

            boolean done = false;
            synchronized (m_list) {
                if (m_list.size() < m_limit) {
                    m_list.add(frame);
                    done = true;
                }
            }

            if (!done)
                frame.clear();
        }

        /**
         * Clears every pooled frame and drops them all; later get() calls allocate new frames.
         */
        public void clear() {
            synchronized (m_list) {
                for (VideoFrame frame : m_list) {
                    frame.clear();
                }
                m_list.clear();
            }
        }
    }

    public VideoFrame(final String category) {
        init(category);
    }

    /**
     * Calls the native destroy() only here, so the native side is torn down when the frame is
     * garbage collected, not by clear().
     */
    @Override
    protected void finalize() {
        destroy();
    }

    private native void init(final String category);
    private native void destroy();
    public native void clear();

    public native void setTimestampMs(long timestamp_ms);
    public native long getTimestampMs();
    public native int getColor();
    public native int getWidth();
    public native int getHeight();
    public native int getStride();
    public native boolean isKey();
    public native void setRotation(int rotation);

    public native void readBuffer(int color, int width, int height, int stride, int slice_height, ByteBuffer buffer);
    public native void saveBytes(int color, byte[] data, int stride, int height);

    private native void fillBlack(int width, int height);

    private native void readYuv(int width, int height,
                                ByteBuffer plane_y, int stride_y, int pitch_y,
                                ByteBuffer plane_u, int stride_u, int pitch_u,
                                ByteBuffer plane_v, int stride_v, int pitch_v);

    private native int writeYuv(int width, int height,
                                        ByteBuffer plane_y, int stride_y, int pitch_y,
                                        ByteBuffer plane_u, int stride_u, int pitch_u,
                                        ByteBuffer plane_v, int stride_v, int pitch_v);

    private native int writeI420(int width, int height,
                                  ByteBuffer plane_y, int stride_y, int pitch_y);

    private native int writeYV12(int width, int height,
                                 ByteBuffer plane_y, int stride_y, int pitch_y);

    private native int writeNV12(int width, int height,
                                ByteBuffer plane_y, int stride_y, int pitch_y);

    private native int writeNV21(int width, int height,
                                 ByteBuffer plane_y, int stride_y, int pitch_y);

    /**
     * Chooses by the Image's own format: formats 1 to 4 are read as one plane with its row stride
     * and the image height as slice height, the named YUV formats through all three planes, and
     * any other format through three planes if it has them, else the frame is filled black and a
     * warning logged.
     */
    public void readImage(Image image) {
        int color = image.getFormat();
        Image.Plane[] planes = image.getPlanes();
        switch (color) {
            case 1:
            case 2:
            case 3:
            case 4:
                readBuffer(color, image.getWidth(), image.getHeight(), planes[0].getRowStride(),
                        image.getHeight(), planes[0].getBuffer());
                break;

            case ColorFormat.I420:
            case ColorFormat.YV12:
            case ColorFormat.NV12:
            case ColorFormat.NV21:
            case ColorFormat.FLEX:
                readYuv(image.getWidth(), image.getHeight(),
                        planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride(),
                        planes[1].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride(),
                        planes[2].getBuffer(), planes[2].getRowStride(), planes[2].getPixelStride());
                break;
            default:
                // TODO: more format
                if (planes.length == 3) {
                    readYuv(image.getWidth(), image.getHeight(),
                            planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride(),
                            planes[1].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride(),
                            planes[2].getBuffer(), planes[2].getRowStride(), planes[2].getPixelStride());
                } else {
                    fillBlack(image.getWidth(), image.getHeight());
                    Log.w(TAG, "unimplemented reading image from color:" + ColorFormat.getFormatName(color));
                }
                break;
        }
    }

    /**
     * Built on the first call and shared; each call returns the same array.
     */
    private static int[] savableColors = null;
    public static int[] getSavableColors() {
        if (savableColors == null) {
            savableColors = new int[5];
            savableColors[0] = ColorFormat.NV12;
            savableColors[1] = ColorFormat.NV21;
            savableColors[2] = ColorFormat.I420;
            savableColors[3] = ColorFormat.YV12;
            savableColors[4] = ColorFormat.FLEX;
        }
        return savableColors;
    }

    /**
     * Returns the native writer's result, which fillInput queues to the codec as the input size.
     * The four fixed layouts get only plane 0 with its buffer, row stride and pixel stride, while
     * FLEX gets all three planes. Any other color logs a warning and returns 0.
     */
    public int saveImage(Image image, int color) {
        int ret = 0;
        Image.Plane[] planes = image.getPlanes();
        switch (color) {
            case ColorFormat.I420:
                ret = writeI420(image.getWidth(), image.getHeight(),
                        planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride());
                break;

            case ColorFormat.YV12:
                ret = writeYV12(image.getWidth(), image.getHeight(),
                        planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride());
                break;

            case ColorFormat.NV12:
                ret = writeNV12(image.getWidth(), image.getHeight(),
                        planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride());
                break;

            case ColorFormat.NV21:
                ret = writeNV21(image.getWidth(), image.getHeight(),
                        planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride());
                break;

            case ColorFormat.FLEX:
                ret = writeYuv(image.getWidth(), image.getHeight(),
                        planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride(),
                        planes[1].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride(),
                        planes[2].getBuffer(), planes[2].getRowStride(), planes[2].getPixelStride());
                break;

            default:
                Log.w(TAG, "unsupported saving image color:" + ColorFormat.getFormatName(color));
                break;
        }
        return ret;
    }

    /**
     * Writes into one contiguous buffer with a pixel step of 1 and moves its position to the
     * returned size, so a result of 1000 leaves position 1000. FLEX and any unknown color log a
     * warning, return 0 and leave the position unchanged.
     */
    public int saveBuffer(int color, int width, int height, int stride, ByteBuffer buffer) {
        int ret = 0;
        switch (color) {
            case ColorFormat.I420:
                ret = writeI420(width, height, buffer, stride, 1);
                break;
            case ColorFormat.YV12:
                ret = writeYV12(width, height, buffer, stride, 1);
                break;
            case ColorFormat.NV12:
                ret = writeNV12(width, height, buffer, stride, 1);
                break;
            case ColorFormat.NV21:
                ret = writeNV21(width, height, buffer, stride, 1);
                break;
            default:
                Log.w(TAG, "unsupported saving image color:"  + ColorFormat.getFormatName(color));
                return 0;
        }
        buffer.position(ret);
        return ret;
    }
}
