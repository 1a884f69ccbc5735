/*
 * Declares the Java side of a JNI bridge. Every method is static native, so its body comes from a
 * loaded native library, and calling one before that library is loaded throws
 * UnsatisfiedLinkError. All but one method take a long instance as the first argument, the same
 * type that KRtcEngineCtrl.createRtcInstance returns. The methods pass callbacks, parameter beans,
 * frame data and GLSurfaceView targets to native code, and name streams by a streamType and index
 * pair, with a rosterId added for remote ones.
 */
package com.dallalix.sdk.mtapi;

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

/**
 * No fields are declared, so nothing is kept in Java between calls, and any state tied to an
 * instance must live on the native side behind the handle.
 */
public class KRtcClientCtrl {

    public static native int init(long instance,KRtcCallback rtcCallback);

    public static native void Login(long instance,LoginParam loginParam);

    public static native void JoinRoom(long instance,JoinRoomParam joinRoomParam);

    public static native void pauseSubscribeStream(long instance,String rosterId,int streamType, int index, boolean pause);

    public static native void Logout(long instance);

    public static native void leaveRoom(long instance);

    public static native int renewToken(long instance,String token);

    public static native void replyCall(long instance,boolean accept, String roomId);

    public static native void applySpeakerReq(long instance);

    public static native int setMirrorMode(long instance,GLSurfaceView localSurfaceView, boolean isEnableMirror);

    public static native int startLocalPreview(long instance,GLSurfaceView localSurfaceView);

    public static native void stopLocalPreview(long instance);

    public static native void publishAudioStream(long instance);

    public static native void publishMainVideoStream(long instance,int index);

    public static native void publishDualVideoStream(long instance);

    public static native void unpublishStream(long instance,int streamType, int index);

    public static native void pausePublishStream(long instance,int streamType, int index, boolean pause);

    public static native void subscribeStream(long instance,String rosterId, SubscribeStreamParam subscribeStreamParam, GLSurfaceView subscribeCanvas);

    /**
     * Takes the same rosterId, streamType and index triple as unsubscribeStream and
     * requestKeyFrame, plus a layerIndex, which sendEncodedVideoData also takes.
     */
    public static native void updateStreamLayer(long instance,String rosterId,int streamType, int index, int layerIndex);

    public static native void unsubscribeStream(long instance,String rosterId, int streamType, int index);

    public static native void requestKeyFrame(long instance,String rosterId, int streamType, int index);

    public static native void setAudioControlRecordMute(long instance,boolean isMute);

    public static native void setAudioControlPlayoutMute(long instance,boolean isMute);

    public static native void setMainVideoStreamParam(long instance,MainVideoStreamParam videoStreamParam);

    public static native void setDualVideoStreamParam(long instance,DualVideoStreamParam dualVideoStreamParam);

    public static native void setAudioDeviceCapability(long instance,AudioDeviceCapability audioDeviceCapability);

    public static native void enableAudioLevelIndication(long instance,int intervalMs);

    public static native void enableLocalAudioCallback(long instance,boolean enable, int channelCount, int sampleRate);

    public static native void enableRemoteAudioCallback(long instance,boolean enable, int channelCount, int sampleRate);

    public static native void enableRemoteMixedAudioCallback(long instance,boolean enable, int channelCount, int sampleRate);

    public static native void snapshotVideo(long instance,String rosterId, int streamType, int index);

    public static native int setPauseImage(long instance,ImageBuffer image);

    /**
     * This is the only method here without an instance argument, so nothing in its arguments tells
     * the native side which instance's views it should act on.
     */
    public static native int destorySubscribeStreamView();

    /**
     * The three send methods return an int, unlike the void publish and subscribe calls, so that
     * result is all a caller gets back from pushing a frame.
     */
    public static native int sendVideoFrameData(long instance,int streamType, int index, VideoFrameData videoFrameData);

    public static native int sendEncodedVideoData(long instance,int streamType, int index, int layerIndex, EncodedVideoData encodedVideoData);

    public static native int sendAudioFrameData(long instance,AudioFrameData audioFrameData);

}
