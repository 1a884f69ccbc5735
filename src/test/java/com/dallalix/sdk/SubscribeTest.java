/*
 * Checks bob subscribing to what alice and the room publish. setUp registers a back camera, puts
 * alice and bob in r1 and has alice publish two-layer 640x360 main video, so each test starts with
 * one remote stream to subscribe to. The tests cover the control calls on a subscription, frames
 * and snapshots, and the room's mixed audio and composed picture, which come under an empty user
 * id. They also cover the -1 and -4 refusals when the room, stream, layer or subscription is
 * missing.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLSurfaceView;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.bean.MainVideoStreamParam;
import com.dallalix.sdk.bean.SubscribeStreamParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.constant.RESOLUTION;
import com.dallalix.sdk.constant.SDK_ERROR_NO;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;
import com.dallalix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** S5: subscribing to a member's streams, the room's mixed audio and its composed picture. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    /**
     * Stream type passed to client calls; callbacks report it as ordinal 0.
     */
    private static final STREAM_TYPE MAIN = STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO;
    private BaseApp app;
    private Peer alice;
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.awaitSdk();
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        alice = Peer.inRoom("alice", "r1");
        bob = Peer.inRoom("bob", "r1");
        alice.client.setMainVideoStreamParam(new MainVideoStreamParam(2, RESOLUTION.RESOLUTION_640x360, 30,
                new int[]{300, 800}, 0));
        alice.client.publishMainVideoStream(0);
    }

    /** A gray 2x2 I420 frame. */
    static VideoFrameData frame(int luma) {
        // A 2x2 luma plane filled with luma and one chroma byte of 128 in each chroma plane, so
        // the frame is a flat gray whose brightness is set by luma.
        return new VideoFrameData(2, 2, 2, 1, 1, new byte[]{(byte) luma, (byte) luma, (byte) luma, (byte) luma},
                new byte[]{(byte) 128}, new byte[]{(byte) 128}, 40);
    }

    @Test
    public void subscribeControlAndSnapshotAStream() {
        GLSurfaceView view = new GLSurfaceView(app);
        bob.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 0), view);
        // Layer 1 is accepted because alice published two layers; layer 2 is refused in the last
        // test.
        bob.client.updateStreamLayer("alice", MAIN, 0, 1);
        bob.client.requestKeyFrame("alice", MAIN, 0);
        bob.client.pauseSubscribeStream("alice", MAIN, 0, true);
        // Sent while bob's subscription is paused, so it must not reach him; only the frame sent
        // after resuming is counted below.
        alice.client.sendVideoFrameData(MAIN, 0, frame(16));
        bob.client.pauseSubscribeStream("alice", MAIN, 0, false);
        alice.client.sendVideoFrameData(MAIN, 0, frame(235));
        bob.client.snapshotVideo("alice", MAIN, 0);
        bob.client.unsubscribeStream("alice", MAIN, 0);

        assertEquals("alice 0 0 0", bob.text("onSubscribeStream"));
        assertEquals("alice 0 0 1 0", bob.text("onUpdateStreamLayer"));
        assertEquals("alice 0 0 0", bob.text("onRequestKeyFrame"));
        assertEquals(Arrays.asList("alice 0 0 true 0", "alice 0 0 false 0"), bob.all("onPauseSubscribeStream"));
        assertEquals(1, bob.all("onRemoteVideoFrame").size());
        // onSnapshotVideo's first argument is the Bitmap and the second is its error code.
        Bitmap snapshot = (Bitmap) bob.last("onSnapshotVideo")[1];
        assertEquals(0, bob.last("onSnapshotVideo")[2]);
        // The snapshot is of the 235 frame, the last one delivered, which the assertion expects as
        // opaque white.
        assertEquals(0xffffffff, snapshot.getPixel(1, 1));
        assertEquals("alice 0 0 0", bob.text("onUnsubscribeStream"));
    }

    @Test
    public void mixedAudioAndComposedPicture() throws InterruptedException {
        bob.client.subscribeStream("", new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_MIX_AUDIO, 0, 0), null);
        // The user part is empty, so the text starts with a space; 4 is the mixed audio type.
        assertEquals(" 4 0 0", bob.text("onSubscribeStream"));

        assertTrue(StandInServer.startComposedPicture("r1", 1280, 720, 25, 2048));
        assertEquals(" StreamParam{type=STREAM_TYPE_VMP, mediaIndex=0, layerCount=1, width=1280, height=720,"
                + " maxFps=25, maxBitrate=2048}", bob.awaitAll("onRemoteUserPublishStream", 2).get(1));
        bob.client.subscribeStream("", new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_VMP, 0, 0), new GLSurfaceView(app));
        assertEquals(" 3 0 0", bob.text("onSubscribeStream"));
        assertTrue(StandInServer.stopComposedPicture("r1"));
        assertEquals(" 3 0", bob.text("onRemoteUserUnpublishStream"));
        bob.client.subscribeStream("", new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_VMP, 0, 0), null);
        // After the composed picture stops, subscribing to it gives -4.
        assertEquals(" 3 0 -4", bob.text("onSubscribeStream"));
    }

    @Test
    public void subscribingNeedsARoomAndAStreamAndControlsASubscription() {
        Peer carol = new Peer();
        carol.login("carol");
        carol.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 0), null);
        carol.join("r1");
        carol.client.subscribeStream("alice", new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO, 0, 0), null);
        carol.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 2), null);
        carol.client.subscribeStream("carol", new SubscribeStreamParam(MAIN, 0, 0), null);
        // Traced: -1 before carol joins, then -4 for unpublished dual video, for a third argument
        // of 2 and for her own stream.
        assertEquals(Arrays.asList("alice 0 0 -1", "alice 1 0 -4", "alice 0 0 -4", "carol 0 0 -4"),
                carol.all("onSubscribeStream"));

        bob.client.updateStreamLayer("alice", MAIN, 0, 1);
        bob.client.requestKeyFrame("alice", MAIN, 0);
        bob.client.pauseSubscribeStream("alice", MAIN, 0, true);
        bob.client.unsubscribeStream("alice", MAIN, 0);
        // bob holds no subscription yet, so each control call gives -4.
        assertEquals("alice 0 0 1 -4", bob.text("onUpdateStreamLayer"));
        assertEquals("alice 0 0 -4", bob.text("onRequestKeyFrame"));
        assertEquals("alice 0 0 true -4", bob.text("onPauseSubscribeStream"));
        assertEquals("alice 0 0 -4", bob.text("onUnsubscribeStream"));

        bob.client.subscribeStream("alice", new SubscribeStreamParam(MAIN, 0, 0), null);
        bob.client.updateStreamLayer("alice", MAIN, 0, 2);
        assertEquals("alice 0 0 2 -4", bob.text("onUpdateStreamLayer"));
        bob.client.snapshotVideo("alice", MAIN, 0);
        // No frame was sent, so the snapshot ends with a null bitmap and the timeout error's
        // ordinal.
        assertEquals("null " + SDK_ERROR_NO.SDK_SNAPSHOTVIDEO_OUTTIME_ERROR.ordinal(), bob.text("onSnapshotVideo"));
        // a remote unpublish ends the subscription
        alice.client.unpublishStream(MAIN, 0);
        bob.client.unsubscribeStream("alice", MAIN, 0);
        // After alice's unpublish, bob has nothing to unsubscribe from.
        assertEquals("alice 0 0 -4", bob.text("onUnsubscribeStream"));
    }
}
