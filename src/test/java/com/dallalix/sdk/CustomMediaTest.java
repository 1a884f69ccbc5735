package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;

import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.ImageBuffer;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.SubscribeStreamParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        byte[] pcm = new byte[960];
        for (int i = 0; i < 480; i++) {
            short s = (short) (16384 * Math.sin(2 * Math.PI * 1000 * i / 48000.0));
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
        alice.client.enableLocalAudioCallback(true, 2, 48000);
        bob.client.enableRemoteAudioCallback(true, 1, 16000);
        bob.client.enableRemoteMixedAudioCallback(true, 1, 8000);

        assertEquals(0, alice.client.sendVideoFrameData(MAIN, 0, SubscribeTest.frame(100)));
        EncodedVideoData encoded = new EncodedVideoData(new byte[]{0, 0, 0, 1, 0x65}, 5, 2, 2, 1, 40, true, 0);
        assertEquals(0, alice.client.sendEncodedVideoData(MAIN, 0, 0, encoded));
        assertEquals(0, alice.client.sendEncodedVideoData(MAIN, 0, 1, encoded));
        assertEquals(0, alice.client.sendAudioFrameData(tone()));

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
        for (int i = 0; i < 300 && level == null; i++) {
            alice.client.sendAudioFrameData(tone());
            Thread.sleep(10);
            level = bob.all("onAudioLevelIndication").stream().filter(l -> !l.contains("level=0"))
                    .findFirst().orElse(null);
        }
        assertEquals("AudioVolumeParam{userId='alice', level=35} 2", level);
        Statistics statistics = (Statistics) bob.await("onLocalStatistics")[1];
        assertTrue(statistics.toString(), statistics.getBytesReceived() > 0);
    }

    @Test
    public void pauseImageAndUnpublishedStreams() {
        assertEquals(-1, alice.client.sendVideoFrameData(MAIN, 0, SubscribeTest.frame(16)));
        assertEquals(-1, alice.client.sendAudioFrameData(tone()));
        alice.client.publishMainVideoStream(0);
        bob.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 0), null);
        byte[] red = {(byte) 255, 0, 0, (byte) 255};
        assertEquals(-1, alice.client.setPauseImage(new ImageBuffer(1, red, 1, 1)));
        assertEquals(-1, alice.client.setPauseImage(new ImageBuffer(0, red, 2, 1)));
        assertEquals(0, alice.client.setPauseImage(new ImageBuffer(0, red, 1, 1)));
        alice.client.pausePublishStream(MAIN, 0, true);
        bob.client.snapshotVideo("alice", MAIN, 0);
        assertEquals(0xffff0000, ((Bitmap) bob.last("onSnapshotVideo")[1]).getPixel(0, 0));
    }
}
