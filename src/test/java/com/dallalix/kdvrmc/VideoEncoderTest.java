/*
 * Runs VideoEncoder on Robolectric's MediaCodec with a registered avc encoder that copies input to
 * output unchanged. The ImageInputCodec shadow supplies input Images, sends the codec config once
 * per codec, records parameters and releases, and can fail one drain or slow down queuing.
 * addEncoder registers the codec and resets the shadow's static counters. frame builds grey I420
 * input, and the listener collects outputs under their own lock for awaitOutput. Encoding runs on
 * another thread, so the statics it shares with the test are volatile and are polled.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertEquals;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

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
import java.util.List;
import java.util.function.BooleanSupplier;

/** K3: H.264 encoding through VideoEncoder, on Robolectric's MediaCodec with a pass-through encoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEncoderTest.ImageInputCodec.class)
public class VideoEncoderTest {

    /**
     * Robolectric's MediaCodec gives no input Image (VideoEncoder then queues nothing). This one
     * gives an I420 Image over the input buffer, sends the codec config (SPS/PPS) before the
     * first output as an encoder does, and records the parameters set and the codecs released.
     * As on a device, end of input cannot be signalled without an input Surface.
     */
    @Implements(MediaCodec.class)
    public static class ImageInputCodec extends ShadowMediaCodec {
        /**
         * Its 16 bytes are what a key output adds to the frame's bytes, and its first byte 0 gives
         * a key output "y0".
         */
        static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        /**
         * Cleared by addEncoder, so each test sees only its own setParameters calls.
         */
        static final List<String> params = new ArrayList<>();
        /**
         * Counts native_release calls; addEncoder resets it to 0.
         */
        static volatile int released;
        /** Set, the next output dequeue fails as a codec error does. */
        static volatile boolean failDrain;
        /** Inputs queued so far; each takes queueMs to go in. */
        static volatile int queued;
        static volatile long queueMs;
        /**
         * Kept per shadow instance, so each new codec sends the config once more before its first
         * input.
         */
        private boolean configSent;

        @Implementation
        protected Image getImage(boolean input, int index) {
            // Width, height and colour come from the input format VideoEncoder configured, and the
            // stride is the width. The Image lies over the codec's input buffer, so what is
            // written to it is what gets queued.
            MediaFormat f = getInputFormat();
            int width = f.getInteger(MediaFormat.KEY_WIDTH);
            return FakeImage.i420(f.getInteger(MediaFormat.KEY_COLOR_FORMAT), width,
                    f.getInteger(MediaFormat.KEY_HEIGHT), width, getBuffer(input, index));
        }

        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long pts, int flags) {
            // Counted before the delay, so a test can see that queuing has begun while it is still
            // going on.
            queued++;
            try {
                Thread.sleep(queueMs);
            } catch (InterruptedException e) {
                // An interrupt comes out as an IllegalStateException, as a codec error would.
                throw new IllegalStateException(e);
            }
            if (!configSent) {
                configSent = true;
                // Takes a free input buffer without waiting and queues SPS_PPS with the config
                // flag and the frame's timestamp ahead of the frame, so the pass-through encoder
                // outputs it first.
                int config = super.native_dequeueInputBuffer(0);
                ((ByteBuffer) getBuffer(true, config).clear()).put(SPS_PPS);
                super.native_queueInputBuffer(config, 0, SPS_PPS.length, pts, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            }
            super.native_queueInputBuffer(index, offset, size, pts, flags);
        }

        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // The flag is cleared before the throw, so exactly one dequeue fails and later codecs
            // drain normally.
            if (failDrain) {
                failDrain = false;
                throw new IllegalStateException("codec error");
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        @Implementation
        protected void signalEndOfInputStream() {
            throw new IllegalStateException("no input surface");
        }

        @Implementation
        protected void native_release() {
            // Only counts; nothing else happens on release.
            released++;
        }

        @Implementation
        protected void setParameters(String[] keys, Object[] values) {
            for (int i = 0; i < keys.length; i++) {
                // Records each key=value pair in call order.
                params.add(keys[i] + "=" + values[i]);
            }
        }
    }

    /** Encoded frames as "time [key] length y<first byte>" (a key frame starts with SPS_PPS). */
    private final List<String> outputs = new ArrayList<>();

    private static void addEncoder(int... colors) {
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true).setColorFormats(colors)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).build()).build());
        // 32768-byte buffers leave room for a 128x96 frame (18432 bytes) plus the config. The
        // lambda copies input to output, so an output's length and first byte are those of what
        // was queued.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(32768, 32768, (in, out) -> out.put(in)));
        // The shadow's statics outlive a test instance, so they are reset for each test.
        ImageInputCodec.params.clear();
        ImageInputCodec.released = 0;
        ImageInputCodec.queued = 0;
        ImageInputCodec.queueMs = 0;
    }

    private VideoEncoder newEncoder() {
        VideoEncoder encoder = new VideoEncoder();
        encoder.setListener((data, timeMs, isKey) -> {
            synchronized (outputs) {
                // data[0] is the first output byte: the frame's luma, or 0 when the output starts
                // with SPS_PPS.
                outputs.add(timeMs + (isKey ? " key " : " ") + data.length + " y" + data[0]);
                outputs.notifyAll();
            }
        });
        return encoder;
    }

    /** A grey I420 frame of luma y, as a caller hands it over. */
    private static VideoFrame frame(int width, int height, int y, long timeMs) {
        // I420 needs width*height*3/2 bytes: 4608 for 64x48, luma first and then chroma at 128.
        byte[] i420 = new byte[width * height * 3 / 2];
        Arrays.fill(i420, 0, width * height, (byte) y);
        Arrays.fill(i420, width * height, i420.length, (byte) 128);
        VideoFrame frame = new VideoFrame("test");
        frame.readBuffer(ColorFormat.I420, width, height, width, height, ByteBuffer.wrap(i420));
        frame.setTimestampMs(timeMs);
        return frame;
    }

    private String awaitOutput(int count) throws InterruptedException {
        synchronized (outputs) {
            // wait releases the lock so the listener can add outputs. The loop ends after 5 s even
            // without them, and the assert then fails.
            for (long end = System.currentTimeMillis() + 5000; outputs.size() < count && System.currentTimeMillis() < end; ) {
                outputs.wait(100);
            }
            assertEquals(count, outputs.size());
            // Returns the newest awaited output, so each check looks only at the last frame
            // encoded.
            return outputs.get(count - 1);
        }
    }

    /** The README's example: its calls in its order. */
    @Test
    public void encodesFramesWithIdrAndNewRate() throws Exception {
        addEncoder(CodecCapabilities.COLOR_FormatSurface, CodecCapabilities.COLOR_FormatYUV420Planar);
        VideoEncoder encoder = newEncoder();
        // The last argument is the key-frame interval in inputs, as
        // keyFrameEveryGopInputsAndAfterIdr shows with 3.
        encoder.start(64, 48, 25, 500_000, 50);
        encoder.requestIDR();
        encoder.setRates(300_000, 50);
        encoder.put(frame(64, 48, 50, 40));
        // the key frame comes with the codec config before it
        assertEquals("40 key " + (ImageInputCodec.SPS_PPS.length + 4608) + " y0", awaitOutput(1));
        encoder.stop();
        // requestIDR was called before setRates, yet its request-sync entry comes after the
        // bitrate. The bitrate recorded is 150000 for the 300000 passed.
        assertEquals(Arrays.asList("video-bitrate=150000", "request-sync=0"), ImageInputCodec.params);
    }

    @Test
    public void keyFrameEveryGopInputsAndAfterIdr() throws Exception {
        addEncoder(CodecCapabilities.COLOR_FormatYUV420Planar);
        VideoEncoder encoder = newEncoder();
        // The first input's output is not checked. Of the next six, the second is a key frame by
        // the interval of 3, the third by the IDR asked just before it, and the sixth, three
        // inputs after the IDR, by the interval again.
        encoder.start(64, 48, 25, 500_000, 3);
        encoder.put(frame(64, 48, 16, 0));
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i == 2) {
                encoder.requestIDR();
            }
            encoder.put(frame(64, 48, 16, i));
            keys.append(awaitOutput(i + 2).contains("key") ? 'K' : '-');
        }
        encoder.stop();
        assertEquals("-KK--K", keys.toString());
    }

    @Test
    public void startsOnlyWhenIdleAndWithAWritableColor() throws Exception {
        // With only the Surface colour on offer there is no colour to write frames in, so this
        // frame produces no output, as the first awaitOutput below shows.
        addEncoder(CodecCapabilities.COLOR_FormatSurface);
        VideoEncoder encoder = newEncoder();
        encoder.start(64, 48, 25, 500_000, 50);
        encoder.put(frame(64, 48, 16, 0));
        encoder.stop();

        addEncoder(CodecCapabilities.COLOR_FormatYUV420Planar);
        // A put before start is dropped: the first output seen is the frame with timestamp 40.
        encoder.put(frame(64, 48, 16, 0));
        encoder.start(64, 48, 25, 500_000, 50);
        // A second start while running is ignored: the output is 4608 bytes, the 64x48 size, not
        // the 128x96 one.
        encoder.start(128, 96, 25, 500_000, 50);
        encoder.put(frame(64, 48, 16, 40));
        assertEquals("40 4608 y16", awaitOutput(1));
        encoder.stop();

        // After a stop, the new size is taken: 128*96*3/2 = 18432 bytes.
        encoder.start(128, 96, 25, 500_000, 50);
        encoder.put(frame(128, 96, 16, 40));
        assertEquals("40 18432 y16", awaitOutput(2));
        encoder.stop();
    }

    /**
     * Polls every 10 ms for up to 5 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void releasesOnStopBeforeAnyFrameOrDuringInputAndRestoresAfterAnOutputError() throws Exception {
        addEncoder(CodecCapabilities.COLOR_FormatYUV420Planar);
        VideoEncoder encoder = newEncoder();
        encoder.start(64, 48, 25, 500_000, 50);
        // A stop before any frame still releases the codec.
        encoder.stop();
        assertEquals(1, ImageInputCodec.released);

        encoder.start(64, 48, 25, 500_000, 50);
        ImageInputCodec.queueMs = 200;
        encoder.put(frame(64, 48, 16, 0));
        await(() -> ImageInputCodec.queued > 0);
        encoder.stop(); // the worker is still queuing that frame, then ends the input
        ImageInputCodec.queueMs = 0;
        // The count is read right after stop, so stop returned only once this codec had been
        // released.
        assertEquals(2, ImageInputCodec.released);

        encoder.start(64, 48, 25, 500_000, 50);
        // The next output dequeue fails once, ending that worker.
        ImageInputCodec.failDrain = true;
        encoder.put(frame(64, 48, 16, 40));
        // Waits until the failing dequeue has happened.
        await(() -> !ImageInputCodec.failDrain);
        Thread.sleep(100); // the worker ends and releases its codec
        // this frame restores the encoder on a new codec
        encoder.put(frame(64, 48, 16, 80));
        // Only the 80 frame is output; the 40 frame was lost with the failed codec.
        assertEquals("80 4608 y16", awaitOutput(1));
        encoder.stop();
        // Four releases: two above, the codec whose drain failed, and the one made for the 80
        // frame, released at this stop.
        assertEquals(4, ImageInputCodec.released);
    }
}
