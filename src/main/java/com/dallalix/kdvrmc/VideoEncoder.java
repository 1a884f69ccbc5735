/*
 * Encodes raw video frames to H.264 with an Android MediaCodec and hands each encoded frame to a
 * native callback and an optional listener. start() creates and configures the codec, put() queues
 * frames into a three-slot queue and starts one worker thread on the first frame, and that worker
 * alternates fillInput() and drainOutput() until stop(). A state field shared by the caller and
 * the worker drives these steps: idle, created, configured, running, stopping, or error. Frames
 * are recycled through a small pool, and a failure while draining output marks the encoder for
 * rebuilding on the next put().
 */
package com.dallalix.kdvrmc;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoEncoder {

    private static final String TAG = "kdvrmc:JVEncoder";
    /**
     * Timeout for each dequeueOutputBuffer call in microseconds, so drainOutput waits at most 1 ms
     * for each output buffer.
     */
    private static final long TIMEOUT_TIME = 1000L;

    /**
     * States in order of progress; create() treats any negative state as failed and any positive
     * one as already created, and put() accepts frames only in config or running.
     */
    private static final int k_state_error        = -1;
    private static final int k_state_idle         = 0;
    private static final int k_state_created      = 1;
    private static final int k_state_config       = 2;
    private static final int k_state_running      = 3;
    private static final int k_state_stop         = 4;

    private MediaCodec m_codec;
    /**
     * m_stride is m_width rounded up to a multiple of 64 and serves as the row pitch of the frames
     * written to the codec.
     */
    private int m_width, m_height, m_stride;
    private int m_framerate, m_bitrate, m_gop;
    /**
     * Target bitrate set by setRates(); commitBuffer sends it to the codec when it differs from
     * m_bitrate.
     */
    private int m_bitrate_new;
    /**
     * Set by requestIDR() and cleared once commitBuffer flags the next input as a key frame.
     */
    private boolean m_keyframe = false;
    /**
     * Frames committed since the last key frame; reaching m_gop forces a key frame.
     */
    private int m_key_group = 0;
    private int m_state = k_state_idle;
    private int m_color;
    private Thread m_thread;
    private long m_input_count, m_output_count;

    /**
     * Holds at most three pending frames; put() drops the oldest when full, so the newest frames
     * are the ones encoded.
     */
    private int m_queue_size = 3;
    private ArrayBlockingQueue<VideoFrame> m_queue = new ArrayBlockingQueue<VideoFrame>(m_queue_size);
    /**
     * Recycles up to five frames; any frame returned beyond that is cleared instead of kept.
     */
    private VideoFrame.Pool m_frame_pool = new VideoFrame.Pool(TAG, 5);

    /**
     * Last codec config output, copied in front of each output buffer flagged exactly as a key
     * frame.
     */
    private byte[] m_sps_pps;
    /**
     * Set only when draining output fails, so that the next put() rebuilds the encoder from the
     * error state.
     */
    private boolean m_restore;

    private VideoEncoderListener m_listener;

    private long _native_impl;

    @Override
    protected void finalize() {
        clearVideoFramePool();
    }

    private VideoFrame getVideoFrame() {
        return m_frame_pool.get();
    }

    private void putVideoFrame(VideoFrame frame) {
        m_frame_pool.put(frame);
    }

    private void clearVideoFramePool() {
        m_frame_pool.clear();
    }

    /**
     * Every queued frame goes back to the pool before the queue is emptied, so none is dropped
     * without being recycled.
     */
    private void clearQueue() {
        for (VideoFrame frame : m_queue) {
            putVideoFrame(frame);
        }
        m_queue.clear();
    }

    /**
     * Creates the codec only from idle. Once in error it keeps returning false until stop() resets
     * the state to idle. If the codec lists no color format that VideoFrame can write, the codec
     * is released and the state becomes error.
     */
    private boolean create() {
        if (m_state < 0) {
            return false;
        } else if (m_state > 0) {
            return true;
        } else {
            try {
                m_codec = MediaCodec.createEncoderByType("video/avc");
                if (checkCaps()) {
                    m_state = k_state_created;
                    return true;
                } else {
                    Log.w(TAG, "check encoder capacity failure.");
                    m_state = k_state_error;
                    m_codec.release();
                    m_codec = null;
                    return false;
                }
            } catch (IOException e) {
                Log.w(TAG, "create H.264 encoder failed.");
                m_state = k_state_error;
                return false;
            }
        }
    }

    /**
     * Logs the codec name (on Android 10 and later also its hardware, software-only and vendor
     * flags) and all its color formats, and returns true when at least one of them is in
     * VideoFrame.getSavableColors().
     */
    private boolean checkCaps() {
        if (m_codec == null) {
            return false;
        } else {
            MediaCodecInfo info = m_codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");

            StringBuilder sb = new StringBuilder(info.getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sb.append(": ");
                if (info.isHardwareAccelerated()) sb.append(" hw-accl");
                if (info.isSoftwareOnly()) sb.append(" soft-only");
                if (info.isVendor()) sb.append(" vendor");
            }
            Log.i(TAG, sb.toString());

            boolean is_color_supported = false;
            sb = new StringBuilder("Supported color format: ");
            for (int color: caps.colorFormats) {
                sb.append(' ');
                sb.append(ColorFormat.getColorFormatName(color));

                if (!is_color_supported) {
                    for (int savable : VideoFrame.getSavableColors()) {
                        if (savable == color) {
                            is_color_supported = true;
                            break;
                        }
                    }
                }
            }

            Log.i(TAG, sb.toString());

            return is_color_supported;
        }
    }

    /**
     * Rounds up to a multiple of 64: 1080 becomes 1088, while 1920 stays 1920.
     */
    private static int align_64(int x) {
        return ((x + 63) & (~63));
    }

    /**
     * Has effect only from idle or created; in any other state, or when create() fails, the call
     * returns without change. The codec is configured here, but the worker thread starts only with
     * the first put().
     */
    public void start(int width, int height, int framerate, int bitrate, int gop) {
        if (!create()) {
            return;
        } else if (m_state != k_state_created) {
            return;
        }

        m_stride = align_64(width);
        m_width = width;
        m_height = height;
        m_framerate = framerate;
        m_bitrate = bitrate;
        m_bitrate_new = bitrate;
        m_gop = gop;

        internal_start();
    }

    /**
     * Configures and starts the codec, moving to config on success or to error on any failure, in
     * which case the codec is released. Clearing m_restore first means a restore attempt that
     * fails again is not retried by put().
     */
    private void internal_start() {
        m_restore = false;
        clearQueue();

        boolean color_matched = false;
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        try {
            MediaCodecInfo info = m_codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");

            // Picks the first color, in the codec's own order, that VideoFrame can write; if none
            // matches, the codec is not configured.
            m_color = 0;
            loop:
            for (int color: caps.colorFormats) {
                for (int savable: VideoFrame.getSavableColors()) {
                    if (color == savable) {
                        m_color = savable;
                        color_matched = true;
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);
                        break loop;
                    }
                }
            }

            // When the codec accepts a stride key it gets the real width plus the padded stride;
            // otherwise the padded stride is passed as the width, so a 1080 wide input configures
            // the codec 1088 wide.
            if(caps.isFeatureSupported("stride")) {
                format.setInteger(MediaFormat.KEY_STRIDE, m_stride);
                format.setInteger(MediaFormat.KEY_WIDTH, m_width);
            } else {
                format.setInteger(MediaFormat.KEY_WIDTH, m_stride);
            }
            format.setInteger(MediaFormat.KEY_HEIGHT, m_height);

            if (color_matched) {
                // Caps the bitrate at 50000000; a request of 80000000 is lowered to that and stays
                // lowered in m_bitrate.
                if (m_bitrate > 50000000) {
                    Log.w(TAG, "bitrate is too large, adjust it: " + m_bitrate + " --> 50000000");
                    m_bitrate = 50000000;
                }

                format.setInteger(MediaFormat.KEY_BIT_RATE, m_bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, m_framerate);
                // Key frame interval in seconds is gop divided by framerate: gop 60 at 30 fps
                // gives 2.0. A framerate of 1 or less uses 1 second.
                float interval = (m_framerate > 1) ? ((float) m_gop / m_framerate) : 1.0f;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    // Before API 25 the interval is set as an integer, rounded with a floor of 1:
                    // gop 10 at 30 fps gives 0.33, which rounds to 0 and becomes 1.
                    int i_frame_interval = Math.round(interval);
                    if (i_frame_interval <= 0)
                        i_frame_interval = 1;
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, i_frame_interval);
                } else {
                    format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, interval);
                }

                m_codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                m_codec.start();

                Log.d(TAG, String.format("started video encoder: %dx%d, %s, format:%s",
                        m_width, m_height,
                        ColorFormat.getFormatName(m_color), format.toString()));
                // The worker thread starts with the first put() that finds this state.
                m_state = k_state_config;
            } else {
                Log.w(TAG, String.format("format for %dx%d is not supported.", m_width, m_height));
                m_state = k_state_error;
            }
        } catch (Throwable e) {
            Log.w(TAG, "start encoder failed: " + e.getMessage() + " format:" + format.toString());
            m_state = k_state_error;
            e.printStackTrace();

            // Stop and release are tried separately, so a failing stop() does not keep the codec
            // from being released.
            if (null != m_codec) {
                try {
                    m_codec.stop();
                } catch (Throwable error) {
                    error.printStackTrace();
                }

                try {
                    m_codec.release();
                } catch (Throwable error) {
                    error.printStackTrace();
                }
                m_codec = null;
            }
        }
    }

    public void stop() {
        m_restore = false;
        // While the worker thread runs, only it releases the codec, and this call waits for it.
        // In the error state, or when no frame has started a worker yet, the codec is released
        // here directly (after any worker has ended) and the state returns to idle.
        if (m_state > 0 && null != m_thread) {
            m_state = k_state_stop;

            // make sure we trigger thread loop
            if (m_queue.size() >= m_queue_size) {
                // ArrayBlockingQueue.add throws when the queue is full, so one frame goes back to
                // the pool first to make room.
                VideoFrame frame = m_queue.poll();
                putVideoFrame(frame);
            }
            // A pooled frame is queued after the state change so the worker finds input on its
            // next pass.
            VideoFrame eof_frame = getVideoFrame();
            m_queue.add(eof_frame);

            joinWorker();
        } else if (m_state != k_state_idle) {
            // Waits for any worker before touching the codec, so only one thread releases it.
            joinWorker();
            m_state = k_state_idle;
            if (null != m_codec) {
                try {
                    m_codec.flush();
                    m_codec.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    m_codec.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                m_codec = null;
            }
        }
    }

    /**
     * Takes over the frame: it is queued and later returned to this encoder's pool, or returned
     * there early if newer frames push it out. Null is ignored, and frames are dropped while
     * stopping or when no codec is configured.
     */
    public void put(VideoFrame frame) {
        if (null == frame)
            return;

        // Rebuilds after a drain failure: stop() joins the worker and resets to idle, then a new
        // codec is created and configured with the saved size and rates.
        if ((m_state == k_state_error) && m_restore) {
            Log.w(TAG, "try restore encoder from internal error.");
            stop();
            if (create()) {
                internal_start();
            }
        }

        if (m_state <= 0)
            return;
        else if (m_state == k_state_stop)
            return;

        // With three frames pending, the oldest goes back to the pool so that add() cannot throw.
        if (m_queue.size() >= m_queue_size) {
            putVideoFrame(m_queue.poll());
        }
        m_queue.add(frame);
        if (Helper.isVerbose()) Log.d(TAG, "enqueue the frame done with state: " + m_state);
        // Only the first frame after configuring starts the worker, since startThread() moves the
        // state to running.
        if (m_state == k_state_config) {
            startThread();
        }
    }

    /**
     * Waits for the worker thread, if any, to end.
     */
    private void joinWorker() {
        try {
            if (null != m_thread) {
                m_thread.join();
            }
        } catch (Throwable ignore) {
        }
        m_thread = null;
    }

    /**
     * The worker owns the codec from here. Each pass feeds at most one frame, then drains output,
     * until the state leaves running. On stop it signals end of input, then flushes, stops and
     * releases the codec, empties the pool and returns the state to idle (an error stays).
     */
    private void startThread() {
        m_state = k_state_running;
        m_thread = new Thread(() -> {
            // Counters restart with each worker run, so output frame ids count from 0 again after
            // a restore.
            m_input_count = 0;
            m_output_count = 0;
            // Ends when stop() sets the stop state or drainOutput sets error.
            while (m_state == k_state_running) {
                fillInput();
                if (m_state == k_state_stop) {
                    try {
                        // only an encoder fed from an input Surface accepts this
                        m_codec.signalEndOfInputStream();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                }
                drainOutput();
            }

            // flush and stop share one try, so a failing flush skips stop, but release below still
            // runs.
            try {
                if (null != m_codec) {
                    m_codec.flush();
                    m_codec.stop();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (null != m_codec) {
                    m_codec.release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            clearVideoFramePool();
            m_codec = null;
            // An error from draining stays, so that the next put() restores the encoder.
            if (m_state != k_state_error) {
                m_state = k_state_idle;
            }
            Log.d(TAG, "video encoder is released");
        }, "JVEncoder");
        m_thread.start();
    }

    /**
     * Takes at most one queued frame and returns at once if there is none. The frame always goes
     * back to the pool, even if copying or queuing throws, and such errors are only logged. An
     * input Image that cannot be written is still queued, empty.
     * Timestamps change from ms to us, so 40 ms becomes 40000.
     */
    private void fillInput() {
        VideoFrame frame = null;
        try {
            frame = m_queue.poll();
            if (frame != null) {
                // Before API 21 input goes through the codec's ByteBuffer array and saveBuffer
                // writes at m_stride pitch; later versions write into the codec's input Image.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ByteBuffer[] inputBuffers = m_codec.getInputBuffers();
                    // wait forever until an input buffer available
                    int status = m_codec.dequeueInputBuffer(-1);
                    if (status >= 0) {
                        ByteBuffer buff = inputBuffers[status];
                        int size = frame.saveBuffer(m_color, m_width, m_height, m_stride, buff);
                        long pts = frame.getTimestampMs() * 1000L;
                        commitBuffer(status, size, pts, frame.isKey());
                    }
                } else {
                    // wait forever until an input buffer available
                    int status = m_codec.dequeueInputBuffer(-1);
                    if (status >= 0) {
                        Image image = m_codec.getInputImage(status);
                        int size = 0;
                        try {
                            size = frame.saveImage(image, m_color);
                        } catch (Throwable e) {
                            // the buffer still goes back to the codec, empty
                            e.printStackTrace();
                        }
                        long pts = frame.getTimestampMs() * 1000L;
                        commitBuffer(status, size, pts, frame.isKey());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (frame != null) {
                putVideoFrame(frame);
            }
        }
    }

    /**
     * Queues one filled input buffer. A key frame is forced when the counter reaches m_gop, when
     * requestIDR() was called, or when the frame itself is key, and any of these resets the
     * counter; with gop 30 and no requests every 30th committed frame is key. A gop of 0 or less
     * never triggers by count.
     */
    private void commitBuffer(int index, int size, long pts, boolean is_key) {
        int flags = 0;
        boolean key = ((++m_key_group) == m_gop) || m_keyframe || is_key;
        if (key) {
            flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            m_key_group = 0;
            m_keyframe = false;
        }

        Bundle param = null;
        // m_bitrate takes the new value before setParameters runs, so the change is not sent again
        // even if that call throws.
        if (m_bitrate_new != m_bitrate) {
            param = new Bundle();
            param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, m_bitrate_new);
            Log.d(TAG, String.format("apply new bitrate: %d --> %d", m_bitrate, m_bitrate_new));
            m_bitrate = m_bitrate_new;
        }

        if (key) {
            if (null == param) {
                param = new Bundle();
            }
            // Besides the key flag on the buffer, the codec is asked for a sync frame.
            param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        }

        if (null != param) {
            try {
                m_codec.setParameters(param);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        m_codec.queueInputBuffer(index, 0, size, pts, flags);
        ++m_input_count;
    }

    /**
     * Drains each ready output buffer, waiting up to 1 ms for the next, and stops after one buffer
     * while stop() is under way. Any exception moves to error and sets m_restore so the next put()
     * rebuilds the codec.
     */
    private void drainOutput() {
        try {
            ByteBuffer[] outputBuffers = m_codec.getOutputBuffers();
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = m_codec.dequeueOutputBuffer(videoBufferInfo, TIMEOUT_TIME);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                byte[] outData = new byte[videoBufferInfo.size];
                outputBuffer.get(outData);

                // Flags are compared for exact equality: a codec config buffer is cached and not
                // delivered, a buffer flagged only as key gets the cached config prepended, and
                // anything else, including key combined with other flags, is delivered as is with
                // its key bit tested.
                if (videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    m_sps_pps = outData;
                } else if (videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    // prepend the cached SPS/PPS to every key frame
                    byte[] keyframe = new byte[videoBufferInfo.size + m_sps_pps .length];
                    System.arraycopy(m_sps_pps , 0, keyframe, 0, m_sps_pps .length);
                    System.arraycopy(outData, 0, keyframe, m_sps_pps .length, outData.length);

                    // Timestamps go back from us to ms: 40000 becomes 40.
                    onOutputFrame(keyframe, m_output_count++, videoBufferInfo.presentationTimeUs / 1000, true);
                } else {
                    onOutputFrame(outData, m_output_count++, videoBufferInfo.presentationTimeUs / 1000,
                            (videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME);
                }

                m_codec.releaseOutputBuffer(outputBufferIndex, false);
                if (m_state == k_state_stop)
                    break;

                outputBufferIndex = m_codec.dequeueOutputBuffer(videoBufferInfo, TIMEOUT_TIME);
            }
        } catch (Throwable e) {
            Log.w(TAG, "drain output failed: " + e.getMessage());
            m_state = k_state_error;
            m_restore = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread, delivering to the native side first and then to the listener.
     */
    private void onOutputFrame(byte[] data, long frame_id, long time_ms, boolean is_key) {
        _onEncFrame(data, frame_id, time_ms, is_key);
        if (null != m_listener) {
            m_listener.onVideoEncodeFrame(data, time_ms, is_key);
        }
    }

    public void setListener(VideoEncoderListener lst) {
        m_listener = lst;
    }

    /**
     * Only sets a flag; the key frame is requested when the next input buffer is committed.
     */
    public void requestIDR() {
        m_keyframe = true;
    }

    /**
     * Scales the bitrate by the configured framerate over the given one, keeping bits per frame:
     * configured at 30 fps, bitrate 2000000 at 15 fps gives 4000000. A zero in either argument
     * changes nothing, the framerate itself is left as is, and the result is 0.
     */
    public int setRates(int bitrate, int framerate) {
        if (framerate != 0 && bitrate != 0) {
            m_bitrate_new = (int) Math.round((0.0 + m_framerate * bitrate) / framerate);
        }
        return 0;
    }

    private native int _onEncFrame(byte[] data, long frame_id, long time_ms, boolean is_key);

    public interface VideoEncoderListener {
        void onVideoEncodeFrame(byte[] data, long time_ms, boolean is_key);
    }
}
