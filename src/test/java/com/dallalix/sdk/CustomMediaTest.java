package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;

import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.AudioStatistics;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.ImageBuffer;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.SubscribeStreamParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.bean.VideoStatistics;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * S6: media a client hands in (video frames, encoded video, PCM) reaches the room; audio
 * callbacks, levels, statistics and the pause image.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMediaTest {
    private static final STREAM_TYPE MAIN = STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO;
    private static final STREAM_TYPE AUDIO = STREAM_TYPE.STREAM_TYPE_AUDIO;
    private Peer alice;
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSdk();
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        StandInDevices.addMicrophone(10, AudioDeviceInfo.TYPE_BUILTIN_MIC, "mic");
        alice = Peer.inRoom("alice", "r1");
        bob = Peer.inRoom("bob", "r1");
    }

    /** 10 ms of a 1 kHz tone at half scale, mono 48 kHz 16-bit. */
    static AudioFrameData tone() {
        // 10 ms at 48000 Hz is 480 samples, and 2 bytes each gives 960 bytes.
        byte[] pcm = new byte[960];
        for (int i = 0; i < 480; i++) {
            // 16384 is half of the 16-bit range, and 1000 Hz at 48000 Hz takes 48 samples a cycle,
            // so the frame holds 10 whole cycles.
            short s = (short) (16384 * Math.sin(2 * Math.PI * 1000 * i / 48000.0));
            // Samples are stored little-endian, low byte first.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return new AudioFrameData(pcm, pcm.length, 1, 48000, 16);
    }

    @Test
    public void sentMediaIsRelayedToSubscribers() throws Exception {
        alice.client.publishMainVideoStream(0);
        alice.client.publishAudioStream();
        bob.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 0), null);
        bob.client.subscribeStream("alice", new SubscribeStreamParam(AUDIO, 0, 0), null);
        bob.client.subscribeStream("", new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_MIX_AUDIO, 0, 0), null);
        // Each callback asks for its own format, which sets the sizes checked below: 480 samples ×
        // 2 channels × 2 bytes = 1920 locally, 160 samples × 2 bytes = 320 at 16 kHz, and 80 × 2 =
        // 160 at 8 kHz.
        alice.client.enableLocalAudioCallback(true, 2, 48000);
        bob.client.enableRemoteAudioCallback(true, 1, 16000);
        bob.client.enableRemoteMixedAudioCallback(true, 1, 8000);

        assertEquals(0, alice.client.sendVideoFrameData(MAIN, 0, SubscribeTest.frame(100)));
        EncodedVideoData encoded = new EncodedVideoData(new byte[]{0, 0, 0, 1, 0x65}, 5, 2, 2, 1, 40, true, 0);
        assertEquals(0, alice.client.sendEncodedVideoData(MAIN, 0, 0, encoded));
        // The same 5-byte encoded frame goes to layers 0 and 1, yet Bob is expected to receive
        // only one onRemoteVideoData.
        assertEquals(0, alice.client.sendEncodedVideoData(MAIN, 0, 1, encoded));
        assertEquals(0, alice.client.sendAudioFrameData(tone()));

        // The test expects the value given to frame to arrive as the first byte of Bob's Y plane.
        assertEquals(100, ((VideoFrameData) bob.last("onRemoteVideoFrame")[4]).getDataY()[0]);
        assertEquals(1, bob.all("onRemoteVideoData").size());
        assertEquals(1920, ((AudioFrameData) alice.last("onLocalAudioFrame")[1]).getDataSize());
        assertTrue(bob.text("onRemoteAudioFrame").startsWith("alice 2 "));
        AudioFrameData remote = (AudioFrameData) bob.last("onRemoteAudioFrame")[3];
        assertEquals(320, remote.getDataSize());
        assertEquals(16000, remote.getSampleRate());
        assertEquals(160, ((AudioFrameData) bob.last("onRemoteMixedAudioFrame")[1]).getDataSize());

        // each member's level every interval, statistics once a second
        bob.client.enableAudioLevelIndication(50);
        String level = null;
        // Tones keep being sent for up to 300 rounds of 10 ms until Bob reports a nonzero level
        // for Alice.
        for (int i = 0; i < 300 && level == null; i++) {
            alice.client.sendAudioFrameData(tone());
            Thread.sleep(10);
            level = bob.all("onAudioLevelIndication").stream().filter(l -> !l.contains("level=0"))
                    .findFirst().orElse(null);
        }
        assertEquals("AudioVolumeParam{userId='alice', level=35} 2", level);
        Statistics statistics = (Statistics) bob.await("onLocalStatistics")[1];
        assertTrue(statistics.toString(), statistics.getBytesReceived() > 0);

        // each stream's statistics on the same ticks: the 2x2 frame (6 bytes) and 5-byte encoded
        // layers relayed, in frames and kbps over the ticks (about a second each)
        List<Object[]> sent = videoStatistics(alice, "onLocalVideoStatistics", 3);
        List<Object[]> received = videoStatistics(bob, "onRemoteVideoStatistics", 2);
        assertEquals(16 * 8 / 1000.0, kbps(sent), 0.03);
        assertEquals(11 * 8 / 1000.0, kbps(received), 0.03);
        VideoStatistics last = (VideoStatistics) received.get(received.size() - 1)[4];
        // The first of Bob's reports names alice and 0 0, and the last one carries the 2x2 size.
        assertEquals("alice 0 0 2x2", received.get(0)[1] + " " + received.get(0)[2] + " " + received.get(0)[3]
                + " " + last.getWidth() + "x" + last.getHeight());
        assertTrue(alice.calls.stream().anyMatch(c -> c[0].equals("onLocalAudioStatistics")
                && ((AudioStatistics) c[1]).getBitrate() > 0));
        // Bob needs a positive bitrate in two remote audio reports: one with user alice, and one
        // whose user id is empty.
        for (String audio : new String[]{"alice 2", " 4"}) {
            assertTrue(audio, bob.calls.stream().anyMatch(c -> c[0].equals("onRemoteAudioStatistics")
                    && audio.equals(c[1] + " " + c[2]) && ((AudioStatistics) c[3]).getBitrate() > 0));
        }
    }

    /**
     * The calls named name, each ending with its VideoStatistics, once their frames add up to
     * frames (5 s at most).
     */
    private static List<Object[]> videoStatistics(Peer peer, String name, int frames) throws InterruptedException {
        // The list is rebuilt from peer.calls on every pass. Once the frame rates add up to at
        // least frames, assertEquals fails an overshoot, and after 500 passes of 10 ms the method
        // throws instead.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            List<Object[]> found = new ArrayList<>();
            int sum = 0;
            for (Object[] call : peer.calls) {
                if (call[0].equals(name)) {
                    found.add(call);
                    sum += ((VideoStatistics) call[call.length - 1]).getFrameRate();
                }
            }
            if (sum >= frames) {
                assertEquals(name, frames, sum);
                return found;
            }
        }
        throw new AssertionError(name + ": fewer than " + frames + " frames");
    }

    private static double kbps(List<Object[]> calls) {
        // Each report's bitrate is summed, so the result covers all ticks rather than an average.
        return calls.stream().mapToDouble(c -> ((VideoStatistics) c[c.length - 1]).getBitrate()).sum();
    }

    @Test
    public void pauseImageAndUnpublishedStreams() {
        // Nothing is published yet, so sending video or audio returns -1.
        assertEquals(-1, alice.client.sendVideoFrameData(MAIN, 0, SubscribeTest.frame(16)));
        assertEquals(-1, alice.client.sendAudioFrameData(tone()));
        alice.client.publishMainVideoStream(0);
        bob.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 0), null);
        byte[] red = {(byte) 255, 0, 0, (byte) 255};
        // The same 4 bytes are refused with a first argument of 1 or as 2x1, and accepted as 1x1
        // with 0.
        assertEquals(-1, alice.client.setPauseImage(new ImageBuffer(1, red, 1, 1)));
        assertEquals(-1, alice.client.setPauseImage(new ImageBuffer(0, red, 2, 1)));
        assertEquals(0, alice.client.setPauseImage(new ImageBuffer(0, red, 1, 1)));
        alice.client.pausePublishStream(MAIN, 0, true);
        bob.client.snapshotVideo("alice", MAIN, 0);
        // Bytes 255, 0, 0, 255 come back as opaque red, 0xffff0000 in the Bitmap's ARGB.
        assertEquals(0xffff0000, ((Bitmap) bob.last("onSnapshotVideo")[1]).getPixel(0, 0));
    }
}
