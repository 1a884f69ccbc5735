package com.dallalix.stubs;

import android.opengl.GLSurfaceView;

import com.dallalix.sdk.bean.AudioDeviceCapability;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.DualVideoStreamParam;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.ImageBuffer;
import com.dallalix.sdk.bean.JoinRoomParam;
import com.dallalix.sdk.bean.LoginParam;
import com.dallalix.sdk.bean.MainVideoStreamParam;
import com.dallalix.sdk.bean.SubscribeStreamParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.callback.KRtcCallback;
import com.dallalix.sdk.constant.DEVICETYPE;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.sdk.mtapi.KRtcClientCtrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the native side of com.dallalix.sdk.mtapi.KRtcClientCtrl (krtcsdk): one client
 * instance per handle on the in-process conference server (StandInServer), which answers through
 * the KRtcCallback given to init. A handle the engine does not know is ignored (-1 where a result
 * is returned).
 */
@Implements(value = KRtcClientCtrl.class, isInAndroidSdk = false)
public class ShadowKRtcClientCtrl {

    @Implementation
    protected static int init(long instance, KRtcCallback rtcCallback) {
        return StandInServer.get().init(instance, rtcCallback);
    }

    @Implementation
    protected static void Login(long instance, LoginParam loginParam) {
        StandInServer.get().login(instance, BeanFields.get(loginParam, "serverAddr"),
                BeanFields.get(loginParam, "userId"), BeanFields.get(loginParam, "token"),
                BeanFields.get(loginParam, "nickName"));
    }

    @Implementation
    protected static void JoinRoom(long instance, JoinRoomParam joinRoomParam) {
        StandInServer.get().joinRoom(instance, BeanFields.get(joinRoomParam, "confE164"));
    }

    @Implementation
    protected static void pauseSubscribeStream(long instance, String rosterId, int streamType, int index, boolean pause) {
        StandInServer.get().pauseSubscribe(instance, rosterId, streamType, index, pause);
    }

    @Implementation
    protected static void Logout(long instance) {
        StandInServer.get().logout(instance);
    }

    @Implementation
    protected static void leaveRoom(long instance) {
        StandInServer.get().leaveRoom(instance);
    }

    @Implementation
    protected static int renewToken(long instance, String token) {
        return StandInServer.get().renewToken(instance, token);
    }

    @Implementation
    protected static void replyCall(long instance, boolean accept, String roomId) {
        StandInServer.get().replyCall(instance, accept, roomId);
    }

    @Implementation
    protected static void applySpeakerReq(long instance) {
        StandInServer.get().applySpeaker(instance);
    }

    @Implementation
    protected static int setMirrorMode(long instance, GLSurfaceView localSurfaceView, boolean isEnableMirror) {
        return StandInServer.get().setMirrorMode(instance, localSurfaceView, isEnableMirror);
    }

    @Implementation
    protected static int startLocalPreview(long instance, GLSurfaceView localSurfaceView) {
        return StandInServer.get().startLocalPreview(instance, localSurfaceView,
                ShadowKRtcDeviceManagerCtrl.hasDevice(DEVICETYPE.DEVICETYPE_CAMERA));
    }

    @Implementation
    protected static void stopLocalPreview(long instance) {
        StandInServer.get().stopLocalPreview(instance);
    }

    @Implementation
    protected static void publishAudioStream(long instance) {
        StandInServer.get().publish(instance, STREAM_TYPE.STREAM_TYPE_AUDIO.ordinal(), 0,
                ShadowKRtcDeviceManagerCtrl.hasDevice(DEVICETYPE.DEVICETYPE_MIC));
    }

    @Implementation
    protected static void publishMainVideoStream(long instance, int index) {
        StandInServer.get().publish(instance, STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO.ordinal(), index,
                ShadowKRtcDeviceManagerCtrl.hasDevice(DEVICETYPE.DEVICETYPE_CAMERA));
    }

    @Implementation
    protected static void publishDualVideoStream(long instance) {
        StandInServer.get().publish(instance, STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO.ordinal(), 0, true);
    }

    @Implementation
    protected static void unpublishStream(long instance, int streamType, int index) {
        StandInServer.get().unpublish(instance, streamType, index);
    }

    @Implementation
    protected static void pausePublishStream(long instance, int streamType, int index, boolean pause) {
        StandInServer.get().pausePublish(instance, streamType, index, pause);
    }

    @Implementation
    protected static void subscribeStream(long instance, String rosterId, SubscribeStreamParam subscribeStreamParam,
                                          GLSurfaceView subscribeCanvas) {
        StandInServer.get().subscribe(instance, rosterId, BeanFields.get(subscribeStreamParam, "type"),
                BeanFields.getInt(subscribeStreamParam, "mediaIndex"),
                BeanFields.getInt(subscribeStreamParam, "layerIndex"), subscribeCanvas);
    }

    @Implementation
    protected static void updateStreamLayer(long instance, String rosterId, int streamType, int index, int layerIndex) {
        StandInServer.get().updateStreamLayer(instance, rosterId, streamType, index, layerIndex);
    }

    @Implementation
    protected static void unsubscribeStream(long instance, String rosterId, int streamType, int index) {
        StandInServer.get().unsubscribe(instance, rosterId, streamType, index);
    }

    @Implementation
    protected static void requestKeyFrame(long instance, String rosterId, int streamType, int index) {
        StandInServer.get().requestKeyFrame(instance, rosterId, streamType, index);
    }

    @Implementation
    protected static void setAudioControlRecordMute(long instance, boolean isMute) {
        StandInServer.get().setRecordMute(instance, isMute);
    }

    @Implementation
    protected static void setAudioControlPlayoutMute(long instance, boolean isMute) {
        StandInServer.get().setPlayoutMute(instance, isMute);
    }

    @Implementation
    protected static void setMainVideoStreamParam(long instance, MainVideoStreamParam videoStreamParam) {
        StandInServer.get().setMainVideoStreamParam(instance, videoStreamParam);
    }

    @Implementation
    protected static void setDualVideoStreamParam(long instance, DualVideoStreamParam dualVideoStreamParam) {
        StandInServer.get().setDualVideoStreamParam(instance, dualVideoStreamParam);
    }

    @Implementation
    protected static void setAudioDeviceCapability(long instance, AudioDeviceCapability audioDeviceCapability) {
        StandInServer.get().setAudioDeviceCapability(instance, audioDeviceCapability);
    }

    @Implementation
    protected static void enableAudioLevelIndication(long instance, int intervalMs) {
        StandInServer.get().enableAudioLevelIndication(instance, intervalMs);
    }

    @Implementation
    protected static void enableLocalAudioCallback(long instance, boolean enable, int channelCount, int sampleRate) {
        StandInServer.get().enableAudioCallback(instance, STREAM_TYPE.STREAM_TYPE_AUDIO.ordinal(), enable,
                channelCount, sampleRate);
    }

    @Implementation
    protected static void enableRemoteAudioCallback(long instance, boolean enable, int channelCount, int sampleRate) {
        StandInServer.get().enableAudioCallback(instance, 0, enable, channelCount, sampleRate);
    }

    @Implementation
    protected static void enableRemoteMixedAudioCallback(long instance, boolean enable, int channelCount, int sampleRate) {
        StandInServer.get().enableAudioCallback(instance, STREAM_TYPE.STREAM_TYPE_MIX_AUDIO.ordinal(), enable,
                channelCount, sampleRate);
    }

    @Implementation
    protected static void snapshotVideo(long instance, String rosterId, int streamType, int index) {
        StandInServer.get().snapshot(instance, rosterId, streamType, index);
    }

    @Implementation
    protected static int setPauseImage(long instance, ImageBuffer image) {
        return StandInServer.get().setPauseImage(instance, image);
    }

    @Implementation
    protected static int destorySubscribeStreamView() {
        return StandInServer.get().destroySubscribeViews();
    }

    @Implementation
    protected static int sendVideoFrameData(long instance, int streamType, int index, VideoFrameData videoFrameData) {
        return StandInServer.get().sendVideoFrame(instance, streamType, index, videoFrameData);
    }

    @Implementation
    protected static int sendEncodedVideoData(long instance, int streamType, int index, int layerIndex,
                                              EncodedVideoData encodedVideoData) {
        return StandInServer.get().sendEncodedVideo(instance, streamType, index, layerIndex, encodedVideoData);
    }

    @Implementation
    protected static int sendAudioFrameData(long instance, AudioFrameData audioFrameData) {
        return StandInServer.get().sendAudioFrame(instance, audioFrameData);
    }

    @Resetter
    public static void reset() {
        StandInServer.get().reset();
    }
}
