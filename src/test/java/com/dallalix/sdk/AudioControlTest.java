/*
 * Checks that two members in room r1 see audio muting and speak requests take effect. Alice sends
 * four tone frames while her record mute and Bob's playout mute are each switched on and off, and
 * every switch is reported back in a callback. Alice's request to speak gets result 0 and is
 * announced to Bob. A request Bob makes after leaving gets the not-joined error.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;

import android.media.AudioDeviceInfo;

import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.bean.SubscribeStreamParam;
import com.dallalix.sdk.constant.SDK_ERROR_NO;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** S7: muting what one records or plays out, and asking to speak. */
@RunWith(RobolectricTestRunner.class)
public class AudioControlTest {

    @Test
    public void muteAndApplyToSpeak() throws Exception {
        TestSupport.awaitSdk();
        StandInDevices.addMicrophone(10, AudioDeviceInfo.TYPE_BUILTIN_MIC, "mic");
        Peer alice = Peer.inRoom("alice", "r1");
        Peer bob = Peer.inRoom("bob", "r1");
        alice.client.publishAudioStream();
        bob.client.subscribeStream("alice", new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_AUDIO, 0, 0), null);
        bob.client.enableRemoteAudioCallback(true, 1, 48000);

        // Four frames are sent. The first is muted at Alice's side and the third at Bob's, so
        // Bob's remote audio callback is expected exactly twice.
        alice.client.setAudioControlRecordMute(true);
        alice.client.sendAudioFrameData(CustomMediaTest.tone());
        alice.client.setAudioControlRecordMute(false);
        alice.client.sendAudioFrameData(CustomMediaTest.tone());
        bob.client.setAudioControlPlayoutMute(true);
        alice.client.sendAudioFrameData(CustomMediaTest.tone());
        bob.client.setAudioControlPlayoutMute(false);
        alice.client.sendAudioFrameData(CustomMediaTest.tone());
        assertEquals(Arrays.asList("true", "false"), alice.all("onAudioControlRecordMute"));
        assertEquals(Arrays.asList("true", "false"), bob.all("onAudioControlPlayoutMute"));
        assertEquals(2, bob.all("onRemoteAudioFrame").size());

        alice.client.applySpeakerReq();
        assertEquals("0", alice.text("onApplySpeakerRsp"));
        assertEquals("alice", bob.text("onApplySpeakerInd"));
        bob.client.leaveRoom();
        bob.client.applySpeakerReq();
        // The error arrives as the ordinal of SDK_NOT_JOIN_ROOM_ERROR in the callback's text.
        assertEquals(String.valueOf(SDK_ERROR_NO.SDK_NOT_JOIN_ROOM_ERROR.ordinal()), bob.text("onApplySpeakerRsp"));
    }
}
