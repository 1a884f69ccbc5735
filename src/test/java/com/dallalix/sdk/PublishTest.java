/*
 * Drives publishing from one peer and checks what the publisher and the other room members are
 * told. The first test registers a front camera and a microphone, previews, and publishes main,
 * audio and dual video with set parameters, then pauses, resumes and unpublishes main video. The
 * second shows which calls are refused before joining, without devices or on a stream never
 * published, and how late joiners and leaving are reported. Callbacks give stream types as
 * STREAM_TYPE ordinals, which is why the expected strings use 0 for main, 1 for dual and 2 for
 * audio.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.bean.AudioDeviceCapability;
import com.dallalix.sdk.bean.DualVideoStreamParam;
import com.dallalix.sdk.bean.MainVideoStreamParam;
import com.dallalix.sdk.constant.RESOLUTION;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;
import com.dallalix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** S4: preview, mirror, main / dual / audio publishing with their parameters, pause, unpublish. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Main video's type as the number callbacks report, used to build expected text.
     */
    private static final int MAIN = STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO.ordinal();
    private BaseApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.awaitSdk();
    }

    /**
     * Registers front camera "0" and microphone 10, the devices that preview and publishing need.
     */
    private static void addDevices() {
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, 270);
        StandInDevices.addMicrophone(10, AudioDeviceInfo.TYPE_BUILTIN_MIC, "mic");
    }

    @Test
    public void publishedStreamsReachTheRoom() throws InterruptedException {
        addDevices();
        Peer alice = Peer.inRoom("alice", "r1");
        Peer bob = Peer.inRoom("bob", "r1");
        GLSurfaceView view = new GLSurfaceView(app);
        assertEquals(0, alice.client.startLocalPreview(view));
        assertEquals(0, alice.client.setMirrorMode(view, true));

        // Two layers, 1280x720 at 25 fps, and a bitrate range whose upper end, 1500, is the
        // maxBitrate bob is told below.
        alice.client.setMainVideoStreamParam(new MainVideoStreamParam(2, RESOLUTION.RESOLUTION_1280x720, 25,
                new int[]{500, 1500}, 0));
        alice.client.publishMainVideoStream(0);
        alice.client.setAudioDeviceCapability(new AudioDeviceCapability(1, 48000));
        alice.client.publishAudioStream();
        alice.client.setDualVideoStreamParam(new DualVideoStreamParam(3000));
        alice.client.publishDualVideoStream();
        assertEquals(Arrays.asList("0 0 0", "2 0 0", "1 0 0"), alice.all("onPublishStream"));
        // Dual video is sized from the screen, so its expected width and height come from the
        // display metrics.
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // bob, who joined just before, is told once his connection is up
        assertEquals(Arrays.asList(
                "alice StreamParam{type=STREAM_TYPE_MAIN_VIDEO, mediaIndex=0, layerCount=2, width=1280, height=720, maxFps=25, maxBitrate=1500}",
                "alice StreamParam{type=STREAM_TYPE_AUDIO, mediaIndex=0, layerCount=0, width=0, height=0, maxFps=0, maxBitrate=768}",
                "alice StreamParam{type=STREAM_TYPE_DUAL_VIDEO, mediaIndex=0, layerCount=1, width=" + screen.widthPixels
                        + ", height=" + screen.heightPixels + ", maxFps=25, maxBitrate=3000}"),
                bob.awaitAll("onRemoteUserPublishStream", 3));

        alice.client.pausePublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0, true);
        alice.client.pausePublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0, false);
        assertEquals(Arrays.asList("0 0 true 0", "0 0 false 0"), alice.all("onPausePublishStream"));
        alice.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0);
        assertEquals("0 0 0", alice.text("onUnpublishStream"));
        assertEquals("alice " + MAIN + " 0", bob.text("onRemoteUserUnpublishStream"));
        alice.client.stopLocalPreview();
        // After stopLocalPreview the view no longer has a preview, so setting its mirror mode is
        // refused.
        assertEquals(-1, alice.client.setMirrorMode(view, false));
    }

    @Test
    public void publishingNeedsARoomAndTheDeviceAndUnpublishingAStream() throws InterruptedException {
        Peer alice = new Peer();
        alice.login("alice");
        GLSurfaceView view = new GLSurfaceView(app);
        // No camera is registered yet, so preview fails.
        assertEquals(-1, alice.client.startLocalPreview(view));
        alice.client.publishMainVideoStream(0);
        alice.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_AUDIO, 0);
        alice.join("r1");
        alice.client.publishMainVideoStream(0);
        alice.client.publishAudioStream();
        alice.client.unpublishStream(STREAM_TYPE.STREAM_TYPE_AUDIO, 0);
        alice.client.pausePublishStream(STREAM_TYPE.STREAM_TYPE_AUDIO, 0, true);
        // Traced in order: main before joining gives -4, main after joining without a camera gives
        // -2, and audio without a microphone gives -2.
        assertEquals(Arrays.asList("0 0 -4", "0 0 -2", "2 0 -2"), alice.all("onPublishStream"));
        // Unpublishing audio gives -4 before joining and -1 after joining while audio is not
        // published.
        assertEquals(Arrays.asList("2 0 -4", "2 0 -1"), alice.all("onUnpublishStream"));
        assertEquals("2 0 true -4", alice.text("onPausePublishStream"));
        addDevices();
        assertEquals(0, alice.client.startLocalPreview(view));
        // Mirror mode applies only to the view given to startLocalPreview; a new view is refused.
        assertEquals(-1, alice.client.setMirrorMode(new GLSurfaceView(app), true));

        // a newcomer is told of the streams already published once connected; leaving unpublishes them
        alice.client.publishAudioStream();
        Peer bob = Peer.inRoom("bob", "r1");
        // Right after bob joins nothing has been reported; the notice comes later, so it is
        // awaited.
        assertNull(bob.last("onRemoteUserPublishStream"));
        assertEquals("alice", bob.await("onRemoteUserPublishStream")[1]);
        Peer carol = Peer.inRoom("carol", "r1");
        carol.client.leaveRoom();
        // Waits past the connect delay, so any notice due to carol would have come by now.
        Thread.sleep(StandInServer.CONNECT_MS + 200);
        assertNull("left before connected", carol.last("onRemoteUserPublishStream"));
        alice.client.leaveRoom();
        // Alice leaving the room unpublishes her audio (type 2) for bob and reports her leaving.
        assertEquals("alice 2 0", bob.text("onRemoteUserUnpublishStream"));
        assertEquals("alice", bob.text("onRemoteUserLeaveRoom"));
    }
}
