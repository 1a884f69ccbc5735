/*
 * Does audio and video arithmetic on frames with no shared state: audio levels are the RMS of the
 * samples as a percent of full scale, convert averages or repeats channels and resamples by linear
 * interpolation, and mix sums converted frames sample by sample and clips the totals to 16 bits.
 * For video, captured frames are saved as tight I420 and turned by quarter turns, with width and
 * height swapped at 90 or 270. I420 frames go to ARGB Bitmaps through BT.601 integer coefficients,
 * and RGBA images go to ARGB Bitmaps by reordering the channels of each pixel.
 */
package com.dallalix.stubs;

import android.graphics.Bitmap;

import com.dallalix.kdvrmc.ColorFormat;
import com.dallalix.kdvrmc.VideoFrame;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.VideoFrameData;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the media work of the native engine (krtcsdk): PCM levels, format conversion and
 * mixing, and turning I420 frames and RGBA images into Bitmaps. PCM is interleaved little-endian
 * 16-bit (8-bit unsigned PCM is read for levels only).
 */
final class StandInMedia {

    private StandInMedia() {
    }

    //===============================================
    // audio
    //===============================================

    /**
     * The frame's level from 0 to 100: its RMS relative to full scale, in percent.
     */
    static int level(byte[] data, int dataSize, int bitWidth) {
        if (data == null) {
            return 0;
        }
        int size = Math.min(Math.max(dataSize, 0), data.length);
        double sum = 0;
        int n = 0;
        if (bitWidth == 8) {
            for (int i = 0; i < size; i++, n++) {
                double s = ((data[i] & 0xff) - 128) / 128.0;
                sum += s * s;
            }
        } else {
            for (int i = 0; i + 1 < size; i += 2, n++) {
                double s = sample(data, i) / 32768.0;
                sum += s * s;
            }
        }
        if (n == 0) {
            return 0;
        }
        return (int) Math.min(100, Math.round(Math.sqrt(sum / n) * 100));
    }

    static int level(AudioFrameData frame) {
        return frame == null ? 0 : level(frame.getData(), frame.getDataSize(), frame.getBitWidth());
    }

    static AudioFrameData copy(AudioFrameData frame) {
        byte[] data = frame.getData() == null ? new byte[0]
                : Arrays.copyOf(frame.getData(), Math.min(Math.max(frame.getDataSize(), 0), frame.getData().length));
        return new AudioFrameData(data, data.length, frame.getChannelCount(), frame.getSampleRate(), frame.getBitWidth());
    }

    /**
     * The frame as 16-bit PCM with the given channel count and sample rate (a value of 0 or less
     * keeps the frame's own). Channels are averaged down to mono or repeated up; the rate is
     * changed by linear interpolation. Frames that are not 16-bit are returned as they are.
     */
    static AudioFrameData convert(AudioFrameData frame, int channels, int sampleRate) {
        int inChannels = frame.getChannelCount();
        int inRate = frame.getSampleRate();
        if (channels <= 0) {
            channels = inChannels;
        }
        if (sampleRate <= 0) {
            sampleRate = inRate;
        }
        if (frame.getBitWidth() != 16 || frame.getData() == null || inChannels <= 0 || inRate <= 0
                || (channels == inChannels && sampleRate == inRate)) {
            return frame;
        }
        byte[] in = frame.getData();
        int inFrames = Math.min(Math.max(frame.getDataSize(), 0), in.length) / (2 * inChannels);
        int outFrames = (int) ((long) inFrames * sampleRate / inRate);
        byte[] out = new byte[outFrames * channels * 2];
        for (int o = 0; o < outFrames; o++) {
            double pos = (double) o * inRate / sampleRate;
            int i0 = (int) pos;
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double frac = pos - i0;
            for (int c = 0; c < channels; c++) {
                double v = channelValue(in, inChannels, i0, c, channels) * (1 - frac)
                        + channelValue(in, inChannels, i1, c, channels) * frac;
                putSample(out, (o * channels + c) * 2, (int) Math.round(v));
            }
        }
        return new AudioFrameData(out, out.length, channels, sampleRate, 16);
    }

    /**
     * The frames converted to one format and summed sample by sample (clipped to 16 bits); as long
     * as the longest of them. Null when there is nothing to mix.
     */
    static AudioFrameData mix(List<AudioFrameData> frames, int channels, int sampleRate) {
        boolean any = false;
        int[] acc = new int[0];
        for (AudioFrameData frame : frames) {
            AudioFrameData f = convert(frame, channels, sampleRate);
            if (f.getBitWidth() != 16 || f.getData() == null) {
                continue;
            }
            int samples = Math.min(Math.max(f.getDataSize(), 0), f.getData().length) / 2;
            if (samples > acc.length) {
                acc = Arrays.copyOf(acc, samples);
            }
            for (int i = 0; i < samples; i++) {
                acc[i] += sample(f.getData(), i * 2);
            }
            any = true;
        }
        if (!any) {
            return null;
        }
        byte[] out = new byte[acc.length * 2];
        for (int i = 0; i < acc.length; i++) {
            putSample(out, i * 2, acc[i]);
        }
        return new AudioFrameData(out, out.length, channels, sampleRate, 16);
    }

    private static double channelValue(byte[] in, int inChannels, int frame, int channel, int outChannels) {
        if (frame < 0) {
            return 0;
        }
        int base = frame * inChannels * 2;
        if (outChannels == 1 && inChannels > 1) {
            double total = 0;
            for (int c = 0; c < inChannels; c++) {
                total += sample(in, base + c * 2);
            }
            return total / inChannels;
        }
        return sample(in, base + (channel % inChannels) * 2);
    }

    private static int sample(byte[] data, int offset) {
        return (short) ((data[offset + 1] << 8) | (data[offset] & 0xff));
    }

    private static void putSample(byte[] data, int offset, int value) {
        int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        data[offset] = (byte) v;
        data[offset + 1] = (byte) (v >> 8);
    }

    //===============================================
    // video
    //===============================================

    static VideoFrameData copy(VideoFrameData frame) {
        return new VideoFrameData(frame.getWidth(), frame.getHeight(),
                frame.getStrideY(), frame.getStrideU(), frame.getStrideV(),
                frame.getDataY() == null ? null : frame.getDataY().clone(),
                frame.getDataU() == null ? null : frame.getDataU().clone(),
                frame.getDataV() == null ? null : frame.getDataV().clone(),
                frame.getTimestampMs());
    }

    static int size(VideoFrameData frame) {
        return length(frame.getDataY()) + length(frame.getDataU()) + length(frame.getDataV());
    }

    private static int length(byte[] data) {
        return data == null ? 0 : data.length;
    }

    /**
     * The I420 frame as an ARGB Bitmap (BT.601, video range); null when its planes are smaller
     * than its size and strides say.
     */
    static Bitmap toBitmap(VideoFrameData frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        if (w <= 0 || h <= 0
                || !fits(frame.getDataY(), frame.getStrideY(), w, h)
                || !fits(frame.getDataU(), frame.getStrideU(), cw, ch)
                || !fits(frame.getDataV(), frame.getStrideV(), cw, ch)) {
            return null;
        }
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (frame.getDataY()[y * frame.getStrideY() + x] & 0xff) - 16;
                int d = (frame.getDataU()[(y / 2) * frame.getStrideU() + x / 2] & 0xff) - 128;
                int e = (frame.getDataV()[(y / 2) * frame.getStrideV() + x / 2] & 0xff) - 128;
                int r = clip((298 * c + 409 * e + 128) >> 8);
                int g = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clip((298 * c + 516 * d + 128) >> 8);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * An RGBA image (4 bytes a pixel, no row padding) as an ARGB Bitmap.
     */
    static Bitmap toBitmap(byte[] rgba, int w, int h) {
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int o = i * 4;
            argb[i] = ((rgba[o + 3] & 0xff) << 24) | ((rgba[o] & 0xff) << 16)
                    | ((rgba[o + 1] & 0xff) << 8) | (rgba[o + 2] & 0xff);
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static boolean fits(byte[] plane, int stride, int w, int h) {
        return plane != null && stride >= w && (long) stride * (h - 1) + w <= plane.length;
    }

    private static int clip(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * A captured frame as I420 VideoFrameData with tight strides, turned clockwise by degrees (0,
     * 90, 180 or 270); null for an empty frame.
     */
    static VideoFrameData fromVideoFrame(VideoFrame frame, int degrees) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        ByteBuffer buffer = ByteBuffer.allocate(w * h + 2 * cw * ch);
        if (frame.saveBuffer(ColorFormat.I420, w, h, w, buffer) <= 0) {
            return null;
        }
        byte[] all = buffer.array();
        byte[] y = Arrays.copyOfRange(all, 0, w * h);
        byte[] u = Arrays.copyOfRange(all, w * h, w * h + cw * ch);
        byte[] v = Arrays.copyOfRange(all, w * h + cw * ch, w * h + 2 * cw * ch);
        int turn = ((degrees % 360) + 360) % 360;
        if (turn == 90 || turn == 180 || turn == 270) {
            y = rotate(y, w, h, turn);
            u = rotate(u, cw, ch, turn);
            v = rotate(v, cw, ch, turn);
            if (turn != 180) {
                int t = w;
                w = h;
                h = t;
                cw = (w + 1) / 2;
            }
        }
        return new VideoFrameData(w, h, w, cw, cw, y, u, v, frame.getTimestampMs());
    }

    /**
     * A tight plane of w × h turned clockwise by 90, 180 or 270 degrees.
     */
    private static byte[] rotate(byte[] src, int w, int h, int degrees) {
        byte[] out = new byte[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte p = src[y * w + x];
                if (degrees == 90) {
                    out[x * h + (h - 1 - y)] = p;
                } else if (degrees == 180) {
                    out[(h - 1 - y) * w + (w - 1 - x)] = p;
                } else {
                    out[(w - 1 - x) * h + y] = p;
                }
            }
        }
        return out;
    }
}
