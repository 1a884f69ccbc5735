/*
 * Runs VideoDecoder on Robolectric's MediaCodec with a registered avc decoder. Its GreyDecoder
 * turns each access unit into a flat grey picture, so frames reaching the listener can be checked
 * for id, size, colour, timestamp and sample values. Each test registers a new codec with
 * addDecoder, which resets the codec list first. Decoding runs off the test thread, so the tests
 * poll lists, with a 5 s limit, before stopping the decoder.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** K4: H.264 decoding through VideoDecoder, on Robolectric's MediaCodec with a stand-in decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoDecoderTest.DeviceCodec.class)
public class VideoDecoderTest {

    /** As on a device, a decoder refuses to signal end of input (only Surface-fed encoders take it). */
    @Implements(MediaCodec.class)
    public static class DeviceCodec extends ShadowMediaCodec {
        @Implementation
        protected void signalEndOfInputStream() {
            throw new IllegalStateException("no input surface");
        }
    }

    /**
     * A decoder that reports I420 output and turns every access unit into one grey picture of
     * the configured size whose luma is the unit's first byte (nothing when the output buffer is
     * too small). It records the sizes configured, reports the stride and slice height unless told
     * not to, and can take feedMs longer to take each unit in.
     */
    static class GreyDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * The "WxH" of each configure call, in order.
         */
        final List<String> configured = new ArrayList<>();
        /**
         * The remaining size of each unit processed. It is synchronized because the codec thread
         * appends while the test thread polls its size.
         */
        final List<Integer> decoded = Collections.synchronizedList(new ArrayList<>());
        private int width, height;
        boolean reportsStride = true;
        /**
         * Volatile because a test changes it while the codec thread may be sleeping on it.
         */
        volatile long feedMs;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            configured.add(width + "x" + height);
            // Reports planar YUV 4:2:0 output, which the listener sees named as I420:19.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Planar);
            if (reportsStride) {
                format.setInteger("stride", width);
                format.setInteger("slice-height", height);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // For 64x48 this is 4608 bytes: 3072 of luma, then 1536 of chroma set to 128.
            int size = width * height * 3 / 2;
            // The capacity check makes the loop write nothing into a buffer that is too small.
            // With addDecoder(16), units are processed but no picture is written. The absolute get
            // leaves the input position unmoved, so remaining still gives the full unit length.
            for (int i = 0; out.capacity() >= size && i < size; i++) {
                out.put(i < width * height ? in.get(in.position()) : (byte) 128);
            }
            // Recorded after the picture is written, so waiting on decoded means the unit has been
            // through process.
            decoded.add(in.remaining());
            try {
                // Holds the codec thread on this unit for feedMs, so a stop can arrive while input
                // is still being fed. process cannot throw checked exceptions, so an interrupt is
                // rethrown unchecked.
                Thread.sleep(feedMs);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static GreyDecoder addDecoder(int bufferSize) {
        // Clears codecs left by earlier tests, so this one is the only avc decoder found.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Planar})
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).build()).build());
        GreyDecoder codec = new GreyDecoder();
        // 64-byte input buffers hold the short units used here; bufferSize sets the output buffer
        // size that process checks.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, bufferSize, codec));
        return codec;
    }

    /**
     * Gives up after 5 s without failing; the caller's asserts then catch any shortfall.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; list.size() < size && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    @Test
    public void decodesAccessUnitsToFrames() throws Exception {
        addDecoder(8192);
        VideoDecoder decoder = new VideoDecoder(64, 48);
        List<String> frames = Collections.synchronizedList(new ArrayList<>());
        decoder.setListener((frame, id, reqIdr) -> {
            // Copies the frame out as packed I420 with stride 64, so the U plane starts at byte
            // 64*48 = 3072.
            ByteBuffer i420 = ByteBuffer.allocate(64 * 48 * 3 / 2);
            frame.saveBuffer(ColorFormat.I420, 64, 48, 64, i420);
            frames.add(id + ":" + frame.getWidth() + "x" + frame.getHeight() + " " + ColorFormat.getFormatName(frame.getColor())
                    + " t" + frame.getTimestampMs() + " y" + i420.get(0) + " u" + (i420.get(64 * 48) & 0xff));
        });
        decoder.start();
        // The first byte of each unit becomes its luma, so y40 and y80 tie each frame to its unit
        // and its timestamp.
        decoder.put(new byte[]{40, 0, 0, 1, 0x65}, 64, 48, true, 40);
        decoder.put(new byte[]{80, 0, 0, 1, 0x41}, 64, 48, false, 80);
        await(frames, 2);
        decoder.stop();
        // Ids count from 1. The chroma byte is masked with 0xff because 128 reads as -128 when
        // signed.
        assertEquals(Arrays.asList("1:64x48 YUV420Planar(I420:19) t40 y40 u128", "2:64x48 YUV420Planar(I420:19) t80 y80 u128"), frames);
    }

    @Test
    public void roundsSizesUpToEvenWithDefaultsAndLimits() throws Exception {
        GreyDecoder codec = addDecoder(16);
        // Expected configured sizes: 1919x1081 rounds up to the even 1920x1082, 0 by -1 falls back
        // to 1280x720, and 7681x4321 is held to 7680x4320.
        int[][] sizes = {{1919, 1081}, {0, -1}, {7681, 4321}};
        for (int i = 0; i < sizes.length; i++) {
            VideoDecoder decoder = new VideoDecoder(sizes[i][0], sizes[i][1]);
            decoder.start();
            // With 16-byte output buffers nothing is written; only the configured sizes are
            // checked.
            decoder.put(new byte[]{1}, sizes[i][0], sizes[i][1], true, 0);
            await(codec.decoded, i + 1); // the worker runs: stop() now waits for its teardown
            decoder.stop();
        }
        assertEquals(Arrays.asList("1920x1082", "1280x720", "7680x4320"), codec.configured);
    }

    @Test
    public void decodesWithoutReportedStrideAndStartsAgainAfterStopDuringInput() throws Exception {
        GreyDecoder codec = addDecoder(8192);
        // The output format then carries no stride or slice-height keys, and each unit takes 200
        // ms to go in.
        codec.reportsStride = false;
        codec.feedMs = 200;
        VideoDecoder decoder = new VideoDecoder(64, 48);
        List<String> frames = Collections.synchronizedList(new ArrayList<>());
        decoder.setListener((frame, id, reqIdr) -> frames.add(id + ":t" + frame.getTimestampMs()));
        decoder.start();
        decoder.put(new byte[]{40, 0, 0, 1, 0x65}, 64, 48, true, 40);
        await(codec.decoded, 1);
        decoder.stop(); // the worker is still feeding that unit in
        codec.feedMs = 0;
        // Restarts right after that stop. Only the unit put after the restart reaches the
        // listener, and its id is 1 again, so the 40 unit is dropped.
        decoder.start();
        decoder.put(new byte[]{80, 0, 0, 1, 0x65}, 64, 48, true, 80);
        await(frames, 1);
        decoder.stop();
        assertEquals(Arrays.asList("1:t80"), frames);
    }
}
