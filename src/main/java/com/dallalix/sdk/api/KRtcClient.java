/*
 * Wraps one native RTC client instance behind a long handle and forwards every call to static
 * methods of KRtcClientCtrl, passing that handle first. The constructor gets the handle from
 * KRtcEngineCtrl, and doDestroy releases it and resets it to 0. Every method except doDestroy and
 * doDestroySubscribeView first checks for a 0 handle, then returns -1 if it returns int or does
 * nothing if it is void. Calls made after destruction or after a failed creation therefore reach
 * no native code. STREAM_TYPE arguments cross to native code as their ordinal, so the enum's
 * declaration order is part of that interface.
 */
package com.dallalix.sdk.api;

import android.opengl.GLSurfaceView;
import android.os.Build;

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
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.sdk.mtapi.KRtcClientCtrl;
import com.dallalix.sdk.mtapi.KRtcEngineCtrl;

/**
 * <strong>RTC会议的客户端对象，创建KRtcEngine之后再创建该对象</strong>
 */
public class KRtcClient {

    /**
     * Native instance handle. 0 means there is no live instance, either because creation returned
     * 0 or because doDestroy has run; every guard in this class tests for exactly that value.
     */
    private long mclient = 0;

    /**
     * Each construction asks KRtcEngineCtrl for a new instance. The result is stored without a
     * check, so a returned 0 leaves this object with every call rejected rather than throwing.
     */
    public KRtcClient() {
        this.mclient = KRtcEngineCtrl.createRtcInstance();
    }

    /**
     * Registers the event callback for this instance and returns the native status, or -1 when
     * there is no instance. The callback itself is passed through without a null check.
     */
    public int init(KRtcCallback callback) {
        if (mclient == 0) {
            return -1;
        }
        return KRtcClientCtrl.init(mclient, callback);
    }

    /**
     * <pre>
     * 登陆会议服务器
     * </pre>
     * @param param LoginParam
     */
    public void Login(LoginParam param) {
        if (mclient == 0) {
            return;
        }
        KRtcClientCtrl.Login(mclient, param);
    }

    /**
     * <pre>
     * 登出会议服务器
     * </pre>
     */
    public void Logout() {
        if (mclient == 0) {
            return;
        }
        KRtcClientCtrl.Logout(mclient);
    }

    /**
     * Returns -1 without a handle, otherwise the status the native layer reports for the new
     * token. The token string is forwarded unvalidated.
     */
    public int renewToken(String token) {
        if (0 == mclient) {
            // client is not ready yet
            return -1;
        }
        return KRtcClientCtrl.renewToken(mclient, token);
    }

    /**
     * <pre>
     * 加入RTC会议房间（与直播和会议相关）
     * </pre>
     * @param param JoinRoomParam
     */
    public void JoinRoom(JoinRoomParam param) {
        if (mclient == 0) {
            return;
        }
        KRtcClientCtrl.JoinRoom(mclient, param);
    }

    /**
     * <pre>
     * 离开会议房间（与直播和会议相关）
     * </pre>
     */
    public void leaveRoom() {
        if (mclient == 0) {
            return;
        }
        KRtcClientCtrl.leaveRoom(mclient);
    }

    /**
     * <pre>
     * 应答或挂断呼叫
     * </pre>
     */
    public void replyCall(boolean answerOrHanup,String roomId) {
        // The flag picks between answering and hanging up the call for roomId. Both values go to
        // the native layer unchanged, and a missing handle drops the request silently.
        if (mclient == 0) {
            return;
        }
        KRtcClientCtrl.replyCall(mclient, answerOrHanup, roomId);
    }

    /**
     * <pre>
     * 开始本地视频监看
     * </pre>
     * @param local_view 在上层界面已排列开的OpenGl窗口，用于本地显示
     */
    public int startLocalPreview(GLSurfaceView local_view) {
        // The view is checked before the handle, so a null view gives -1 even on a live client.
        // Both failures return the same -1, so the return value alone cannot tell them apart.
        if (local_view == null) {
            return -1;
        }
        if (0 == mclient) {
            // client is not ready yet
            return -1;
        }
        return KRtcClientCtrl.startLocalPreview(mclient, local_view);
    }

    /**
     * <pre>
     * 停止本地视频监看
     * </pre>
     */
    public void stopLocalPreview() {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.stopLocalPreview(mclient);
    }

    /**
     * Unlike startLocalPreview, the view is not null-checked here; only a missing handle is
     * rejected with -1.
     */
    public int setMirrorMode(GLSurfaceView localSurfaceView, boolean mirror) {
        if (0 == mclient) {
            return -1;
        }
        return KRtcClientCtrl.setMirrorMode(mclient, localSurfaceView, mirror);
    }

    /**
     * <pre>
     * 发布主视频流
     * </pre>
     * @param media_index 推送媒体索引
     */
    public void publishMainVideoStream(int media_index) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.publishMainVideoStream(mclient, media_index);
    }

    public void publishDualVideoStream() {

        if (mclient == 0) {
            return;
        }
		// On devices below API 21 (LOLLIPOP) nothing is published. Because the method is void, the
		// caller gets no sign of this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			KRtcClientCtrl.publishDualVideoStream(mclient);
		}
    }

    /**
     * <pre>
     * 发布音频流
     * </pre>
     */
    public void publishAudioStream() {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.publishAudioStream(mclient);
    }

    /**
     * <pre>
     * 设置主视频流参数
     * </pre>
     */
    public void setMainVideoStreamParam(MainVideoStreamParam param) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.setMainVideoStreamParam(mclient, param);
    }

    public void setDualVideoStreamParam(DualVideoStreamParam param) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.setDualVideoStreamParam(mclient, param);
    }

    /**
     * <pre>
     * 订阅远端视频流
     * </pre>
     */
    public void subscribeStream(String remote_sender, SubscribeStreamParam stream_param,
            GLSurfaceView remote_view) {

        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.subscribeStream(mclient, remote_sender, stream_param, remote_view);
    }

    /**
     * <pre>
     * 更新订阅流的层级
     * </pre>
     */
    public void updateStreamLayer(String remote_sender, STREAM_TYPE vtype, int media_index, int layer_index) {

        if (0 == mclient) {
            return;
        }
        // The enum reaches native code as its ordinal; for example, the first declared STREAM_TYPE
        // constant becomes 0. The handle check has already passed at this point, so a null vtype
        // throws NullPointerException. The same holds in every STREAM_TYPE method below.
        KRtcClientCtrl.updateStreamLayer(mclient, remote_sender, vtype.ordinal(), media_index,
                layer_index);

    }

    /**
     * <pre>
     * 取消发布流
     * </pre>
     */
    public void unpublishStream(STREAM_TYPE vtype, int media_index) {

        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.unpublishStream(mclient, vtype.ordinal(), media_index);
    }

    /**
     * <pre>
     * 取消订阅远端视频流
     * </pre>
     */
    public void unsubscribeStream(String remote_sender, STREAM_TYPE vtype, int media_index) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.unsubscribeStream(mclient, remote_sender, vtype.ordinal(), media_index);
    }

    /**
     * <pre>
     * 设置暂停时的显示图片
     * </pre>
     */
    public int setPauseImage(ImageBuffer imageBuffer) {
        // A null image and a missing handle both return -1; otherwise the native status is
        // returned.
        if (imageBuffer == null || 0 == mclient) {
            return -1;
        }
        return KRtcClientCtrl.setPauseImage(mclient,imageBuffer);
    }

    /**
     * <pre>
     * 暂停或恢复发布流
     * </pre>
     */
    public void pausePublishStream(STREAM_TYPE vtype, int media_index, boolean isPause) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.pausePublishStream(mclient, vtype.ordinal(), media_index, isPause);

    }

    /**
     * <pre>
     * 暂停或恢复订阅流
     * </pre>
     */
    public void pauseSubscribeStream(String remote_sender, STREAM_TYPE vtype, int media_index, boolean isPause) {

        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.pauseSubscribeStream(mclient, remote_sender, vtype.ordinal(), media_index, isPause);
    }

    public void requestKeyFrame(String remote_sender, STREAM_TYPE vtype, int media_index) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.requestKeyFrame(mclient, remote_sender, vtype.ordinal(), media_index);
    }

    public void enableAudioLevelIndication(int ms) {
        // 开启音量提示，ms 为提示间隔（毫秒）
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.enableAudioLevelIndication(mclient, ms);
    }

    /**
     * Hands a raw frame to the native layer for the stream picked by vtype and media_index. The
     * result is the native status, or -1 without a handle.
     */
    public int sendVideoFrameData(STREAM_TYPE vtype, int media_index, VideoFrameData data) {
        if (0 == mclient) {
            return -1;
        }
        return KRtcClientCtrl.sendVideoFrameData(mclient, vtype.ordinal(), media_index, data);
    }

    public int sendAudioFrameData(AudioFrameData data) {
        if (0 == mclient) {
            return -1;
        }
        return KRtcClientCtrl.sendAudioFrameData(mclient, data);
    }

    /**
     * Same path as sendVideoFrameData, but the encoded data also targets a layer_index within that
     * stream.
     */
    public int sendEncodedVideoData(STREAM_TYPE vtype, int media_index, int layer_index, EncodedVideoData data) {

        if (0 == mclient) {
            return -1;
        }
        return KRtcClientCtrl.sendEncodedVideoData(mclient, vtype.ordinal(), media_index, layer_index, data);
    }

    /**
     * channelCount and sampleRate are forwarded without range checks, so any validation happens
     * natively. The same holds for the two remote-audio variants below.
     */
    public void enableLocalAudioCallback(boolean enable, int channelCount, int sampleRate) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.enableLocalAudioCallback(mclient, enable, channelCount, sampleRate);
    }

    public void enableRemoteAudioCallback(boolean enable, int channelCount, int sampleRate) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.enableRemoteAudioCallback(mclient, enable, channelCount, sampleRate);
    }

    public void enableRemoteMixedAudioCallback(boolean enable, int channelCount, int sampleRate) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.enableRemoteMixedAudioCallback(mclient, enable, channelCount, sampleRate);

    }

    public void setAudioDeviceCapability(AudioDeviceCapability audioDeviceCapability) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.setAudioDeviceCapability(mclient, audioDeviceCapability);
    }

    public void snapshotVideo(String remote_sender, STREAM_TYPE vtype, int media_index) {

        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.snapshotVideo(mclient, remote_sender, vtype.ordinal(), media_index);
    }

    public void setAudioControlPlayoutMute(boolean bMute) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.setAudioControlPlayoutMute(mclient, bMute);
    }

    public void setAudioControlRecordMute(boolean bMute) {
        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.setAudioControlRecordMute(mclient, bMute);
    }

    public void applySpeakerReq() {

        if (0 == mclient) {
            return;
        }
        KRtcClientCtrl.applySpeakerReq(mclient);
    }

    /**
     * <pre>
     * 销毁KRtcClient对象
     * </pre>
     */
    public int doDestroy() {
        // There is no 0 check here, unlike the other handle methods. A second call therefore
        // passes 0 to destroyRtcInstance and returns whatever it reports for that.
        int resp = KRtcEngineCtrl.destroyRtcInstance(mclient);
        // Clearing the handle makes every later guarded call on this object return -1 or do
        // nothing, instead of reaching a released native instance.
        mclient = 0;
        return resp;
    }

    /**
     * <pre>
     * 销毁订阅流播放窗口
     * </pre>
     */
    public int doDestroySubscribeView() {
        // Takes no handle, so the 0 guard does not block it and it still runs after doDestroy.
        return KRtcClientCtrl.destorySubscribeStreamView();
    }
}
