/*
 * Decodes H.264 data with an Android MediaCodec on its own worker thread and hands each decoded
 * picture to a native callback and an optional listener. Callers construct it, call start(), feed
 * access units through put() into a lock-free queue, and end with stop(). The worker alternates
 * between submitting one queued unit and draining output, copying pictures into two reused
 * VideoFrame objects. The volatile state field coordinates caller and worker. Output-format
 * changes update the size, stride and color layout used to read later buffers.
 */
package com.dallalix.kdvrmc;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoDecoder
{
	@SuppressWarnings("unused")
	private long _native_impl;
	public  interface VideoDecoderListener
	{
		public void onVideoDecodeFrame(VideoFrame frame, long frame_id, boolean req_idr);
	}

	public void setListener(VideoDecoderListener lst) {
		m_listener = lst;
	}

	/**
	 * Nonpositive sizes default to 1280x720, odd sizes round up to even, and the clamp runs last:
	 * a height of 4321 becomes 4322 and is then clamped to 4320.
	 */
	public VideoDecoder(int width, int height) {
		if (width > 0) {
			if (width % 2 != 0) {
				width += 1;
			}
		} else {
			width = 1280;
		}
		m_width = width;
		if (height > 0) {
			if (height % 2 != 0) {
				height += 1;
			}
		} else {
			height = 720;
		}
		m_height = height;
		if (m_width > 7680) {
			m_width = 7680;
		}
		if (m_height > 4320) {
			m_height = 4320;
		}
		m_frame_cidx = 0;
		m_frame_cache = new VideoFrame[2];
		m_frame_cache[0] = new VideoFrame("JVDecoder");
		m_frame_cache[1] = new VideoFrame("JVDecoder");
	}

	/**
	 * Keeps Flexible unless one of the four YUV420 layouts is listed after the last Flexible
	 * entry, in which case the first such layout wins. [Planar, Flexible] gives Flexible,
	 * [Flexible, SemiPlanar] gives SemiPlanar, and an empty list gives Flexible.
	 */
	private int chooseColor(int formats[]) {
		StringBuilder sb = new StringBuilder();
		int select = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
		for (int format : formats)
		{
			sb.append(ColorFormat.getFormatName(format) + " ");
			switch (format) {
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
					if (select == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
						select = format;
					}
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
					select = format;
					break;
			}
		}
		Log.i(TAG, "Supported color formats: " + sb.toString() + " and Choose result:" + ColorFormat.getFormatName(select));
		return select;
	}

	/**
	 * Only acts from idle. Any failure while creating, configuring or starting releases the codec
	 * and leaves the error state, which stop() resets to idle.
	 */
	public void start() {
		if (m_state != k_state_idle) {
			return;
		}
		try {
			m_codec = MediaCodec.createDecoderByType("video/avc");
			MediaCodecInfo info = m_codec.getCodecInfo();
			MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");
			m_state = k_state_created;
			m_format = MediaFormat.createVideoFormat("video/avc", m_width, m_height);
			m_format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
			m_format.setInteger("push-blank-buffers-on-shutdown", 1);
			int color = chooseColor(caps.colorFormats);
			m_format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);
			m_format_color_valid = true;
			// Cleared so that the first output-format change of this run sets the color used to
			// read frames; drainOutput only adopts a color while this is zero.
			m_format_color = 0;
			m_format_stride = 0;
			m_format_slice_height = 0;
			Log.i(TAG, String.format("init codec: %s", m_format));
			m_codec.configure(m_format, null, null, 0);
			m_codec.start();
			// The state is running before the thread starts, so a stop() right away waits for it.
			// The thread owns the codec from then on, including its release.
			m_state = k_state_running;
			m_thread = new Thread(() -> {
				task_entry();
			}, "JVDecoder");
			m_thread.start();
		} catch (Throwable ex) {
			if (m_codec != null) {
				m_codec.release();
			}
			m_codec = null;
			m_state = k_state_error;
		}
	}

	/**
	 * From running, the join waits for the worker, which releases the codec and sets idle itself.
	 * From error, the leftover codec is released here. The queue and cached frames are cleared on
	 * every path.
	 */
	public void stop() {
		if (m_state == k_state_running) {
			m_state = k_state_stop;
			try {
				if (m_thread != null) {
					m_thread.join();
				}
			} catch (Throwable ex) {}
			m_thread = null;
		} else {
			if (m_state == k_state_error) {
				m_state = k_state_idle;
				if (m_codec != null) {
					try {
						m_codec.stop();
						m_codec.release();
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
					m_codec = null;
				}
			} else {
				m_state = k_state_idle;
			}
		}
		m_queue.clear();
		m_frame_cache[0].clear();
		m_frame_cache[1].clear();
	}

	/**
	 * Accepted only in the created or running state; idle and error compare at or below idle. The
	 * byte array is stored by reference and fed to the codec later. Only data and time_ms are used
	 * downstream.
	 */
	public void put(byte[] data, int width, int height, boolean is_key, long time_ms) {
		if (m_state <= k_state_idle) {
			return;
		}
		if (m_state == k_state_stop) {
			return;
		}
		H264Frame frame = new H264Frame();
		frame.data = data;
		frame.is_key = is_key;
		frame.time_ms = time_ms;
		frame.width = width;
		frame.height = height;
		m_queue.add(frame);
	}

	/**
	 * Runs until stop() changes the state. Setting idle at the end is what lets a later start()
	 * run again.
	 */
	private void task_entry() {
		Log.i(TAG, "decoder started");
		m_input_count = 0;
		m_output_count = 0;
		while (m_state == k_state_running) {
			fillInput();
			if (m_state == k_state_stop) {
				try {
					// only an encoder fed from an input Surface accepts this
					m_codec.signalEndOfInputStream();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;
			}
			drainOutput();
		}
		try {
			m_codec.flush();
			m_codec.stop();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		m_codec.release();
		m_codec = null;
		m_state = k_state_idle;
	}

	/**
	 * Submits at most one queued unit per loop pass. The -1 timeout blocks until the codec frees
	 * an input buffer. If an exception is thrown, it is printed and that unit is lost.
	 */
	private void fillInput() {
		try {
			if (m_state != k_state_running) {
				return;
			}
			H264Frame frame = m_queue.poll();
			if (null == frame) {
				return;
			}
			int ibuf_idx = m_codec.dequeueInputBuffer(-1);
			ByteBuffer[] ibuf = m_codec.getInputBuffers();
			if (ibuf_idx >= 0) {
				ByteBuffer buf = ibuf[ibuf_idx];
				if (buf != null) {
					((Buffer) buf).clear();
					buf.put(frame.data);
				}
				// Milliseconds to microseconds for the codec, e.g. 40 ms becomes 40000 us.
				long pts = frame.time_ms * 1000;
				m_codec.queueInputBuffer(ibuf_idx, 0, frame.data.length, pts, 0);
				m_input_count += 1;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void drainOutput() {
		try {
			if (m_state != k_state_running) {
				return;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// TIMEOUT_TIME is taken as microseconds here, so each wait lasts at most 1 ms. A
			// negative result ends the loop below.
			int obuf_idx = m_codec.dequeueOutputBuffer(info, TIMEOUT_TIME);
			while (obuf_idx >= 0) {
				// Codec-config buffers are forced to size zero, so they are released without being
				// read as pictures.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					info.size = 0;
				}
				if (info.size > 0) {
					boolean valid = false;
					VideoFrame frame = m_frame_cache[m_frame_cidx];
					// Alternates 0, 1, 0, so a frame handed out stays untouched until the next
					// output fills the other slot.
					m_frame_cidx = (m_frame_cidx + 1) % 2;
					ByteBuffer[] obuf = m_codec.getOutputBuffers();
					// Flexible output is read through an Image, which is closed in the finally
					// even if reading fails. Other layouts are read from the raw buffer using the
					// stride and slice height from the last format change.
					if (m_format_color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
						Image img = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							img = m_codec.getOutputImage(obuf_idx);
						}
						if (img != null) {
							try {
								frame.readImage(img);
								valid = true;
							} catch (Throwable ex) {
								Log.w(TAG, String.format("read frame failed: index:%d size:%d flags:%x color:%s",
										obuf_idx,
										info.size,
										info.flags,
										ColorFormat.getFormatName(m_format_color)));
								ex.printStackTrace();
							} finally {
								img.close();
							}
						}
					} else {
						ByteBuffer buf = obuf[obuf_idx];
						((Buffer) buf).position(info.offset);
						((Buffer) buf).limit(info.offset + info.size);
						try {
							frame.readBuffer(m_format_color, m_width, m_height, m_format_stride, m_format_slice_height, buf);
							valid = true;
						} catch (Throwable ex) {
							Log.w(TAG, String.format("read frame failed: index:%d size:%d flags:%x color:%s",
									obuf_idx,
									info.size,
									info.flags,
									ColorFormat.getFormatName(m_format_color)));
							ex.printStackTrace();
						}
					}
					if (valid) {
						frame.setRotation(getRotation());
						frame.setTimestampMs(info.presentationTimeUs / 1000);
						// Pre-incremented, so the first delivered frame has id 1.
						++m_output_count;
						onOutputFrame(frame, m_output_count, false);
					}
				}
				m_codec.releaseOutputBuffer(obuf_idx, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
				if (m_state != k_state_running) {
					break;
				}
				obuf_idx = m_codec.dequeueOutputBuffer(info, TIMEOUT_TIME);
			}
			if (m_state != k_state_running) {
				return;
			}
			// Other negative codes, such as a timeout with nothing ready, simply return.
			if (obuf_idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				m_format = m_codec.getOutputFormat();
				int color = m_format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
				m_width = m_format.getInteger(MediaFormat.KEY_WIDTH);
				m_height = m_format.getInteger(MediaFormat.KEY_HEIGHT);
				// A codec that reports no stride or slice height has rows of the width and planes of
				// the height.
				m_format_stride = m_format.containsKey(KEY_STRIDE) ? m_format.getInteger(KEY_STRIDE) : m_width;
				m_format_slice_height = m_format.containsKey(KEY_SLICE_HEIGHT) ? m_format.getInteger(KEY_SLICE_HEIGHT) : m_height;
				// In both branches the color is adopted only if none is set yet for this run. An
				// unrecognized reported color falls back to Flexible.
				if (ColorFormat.isValidFormat(color)) {
					if (m_format_color == 0) {
						m_format_color = color;
					}
					m_format_color_valid = true;
					Log.i(TAG, "format changed: " + m_format + ", color:" + ColorFormat.getFormatName(color));
				} else {
					m_format_color_valid = false;
					if (m_format_color == 0) {
						m_format_color = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
					}
					Log.w(TAG, "format changed to a invalid format: " + m_format
							+ ", color:" + ColorFormat.getFormatName(color)
							+ " try using color:" + ColorFormat.getFormatName(m_format_color));
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The native side is called before the Java listener. The listener is read once so the null
	 * check and the call use the same reference.
	 */
	private void onOutputFrame(VideoFrame frame, long frame_id, boolean req_idr) {
		// 回调到 JNI 层
		_onDecFrame(frame, frame_id, req_idr);
		VideoDecoderListener listener = m_listener;
		if (listener != null) {
			listener.onVideoDecodeFrame(frame, frame_id, req_idr);
		}
	}

	private native void _onDecFrame(VideoFrame frame, long frame_id, boolean req_idr);

	private native int getRotation();

	private static final String TAG = "kdvrmc:JVDecoder";
	private static final long TIMEOUT_TIME = 1000;

	private static final String KEY_STRIDE = "stride";
	private static final String KEY_SLICE_HEIGHT = "slice-height";

	/**
	 * put() relies on this order, with error below idle.
	 */
	private static final int k_state_error = -1;
	private static final int k_state_idle = 0;
	private static final int k_state_created = 1;
	private static final int k_state_running = 2;
	private static final int k_state_stop = 3;

	private volatile int m_state = k_state_idle;
	private MediaCodec m_codec;
	private MediaFormat m_format;
	private Thread m_thread;
	private int m_width;
	private int m_height;
	private int m_format_color;
	private boolean m_format_color_valid;
	private int m_format_stride;
	private int m_format_slice_height;
	private long m_input_count;
	private long m_output_count;
	private int m_frame_cidx;
	private VideoFrame[] m_frame_cache;
	/**
	 * Unbounded; the caller thread adds to it and the worker thread polls from it.
	 */
	private ConcurrentLinkedQueue<H264Frame> m_queue = new ConcurrentLinkedQueue<>();

	private VideoDecoderListener m_listener;

	/**
	 * One access unit waiting for the worker; width, height and is_key are recorded but not used
	 * by the decode path.
	 */
	private static class H264Frame {
		boolean is_key;
		long time_ms;
		byte[] data;
		int width;
		int height;
	}
}
