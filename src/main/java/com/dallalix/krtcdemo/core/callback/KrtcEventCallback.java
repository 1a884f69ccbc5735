/*
 * Receives the SDK's event callbacks, logs each one, and turns the outcomes of login, room, call,
 * publish and subscribe operations into AppMsgHandler messages. A result of 0 means success; on
 * failure the result code travels as the message argument. Remote publish and unpublish
 * notifications are filtered by stream type before forwarding, and new streams are wrapped in a
 * PublisherBaseModel. Local aggregate statistics are the only statistics forwarded, while other
 * statistics, media frames and conference notifications are only logged or ignored. The class
 * keeps no state between calls, so each callback acts on its own arguments alone.
 */
package com.dallalix.krtcdemo.core.callback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.dallalix.krtcdemo.model.PublisherBaseModel;
import com.dallalix.krtcdemo.utils.StateParser;
import com.dallalix.krtcdemo.utils.StringUtil;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.AudioLevelParam;
import com.dallalix.sdk.bean.AudioStatistics;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.bean.VideoCodecParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.bean.VideoStatistics;
import com.dallalix.sdk.callback.KRtcCallback;
import com.dallalix.sdk.constant.STREAM_TYPE;

public class KrtcEventCallback extends KRtcCallback {
    /**
     * The "KRtcDemo-" prefix is shared with the local audio and video data callbacks, so one log
     * filter catches all demo-side output, while SDK-native lines use "KRtcNative-".
     */
    public static final String TAG = "KRtcDemo-" + KrtcEventCallback.class.getSimpleName();

    /**
     * Warnings, errors and release results are only logged; none of them produce a message for the
     * rest of the app.
     */
    @Override
    public void onWarning(int warningType, String content) {
        Log.i(TAG, "onWarning," + "warningType:" + warningType + ",content:" + content);
    }

    @Override
    public void onError(int errorType, String content) {
        Log.i(TAG, "onError,"+"errorType:" + errorType + ",content:" + content);
    }

    @Override
    public void onRelease(int result) {
        Log.i(TAG, "onRelease,"+"result:" + result);
    }


    /**
     * On success no argument is sent, so receivers of LOGIN_APS_SUCCESS cannot learn the userId
     * from the message. On failure the raw result code is the only detail passed on.
     */
    @Override
    public void onLogin(int result, String userId) {
        Log.i(TAG, "onLogin,"+"result:" + result + ",userId:" + userId);
        if (result == 0) {
            AppMsgHandler.get().send(AppMsgHandler.LOGIN_APS_SUCCESS);
        } else
        {
            AppMsgHandler.get().send(AppMsgHandler.LOGIN_APS_FAIL, result);

        }
    }

    /**
     * A successful logout is only logged and sends no message; only a failure reaches the message
     * handler.
     */
    @Override
    public void onLogout(int result) {
        Log.i(TAG, "onLogout,"+"result:" + result);
        if (result == 0) {
            Log.i(TAG,"退出登录成功");
        }else
        {
            AppMsgHandler.get().send(AppMsgHandler.LOGINOUT_FAIL, result);
        }
    }


    /**
     * pszExtraInfo is neither logged nor forwarded.
     */
    @Override
    public void onJoinRoom(int result, String pszExtraInfo) {
        Log.i(TAG, "onJoinRoom,"+"result:" + result);
        if (result == 0) {
            AppMsgHandler.get().send(AppMsgHandler.JOINROOM_SUCCESS);
        }else
        {
            AppMsgHandler.get().send(AppMsgHandler.JOINROOM_FAIL, result);
        }

    }

    @Override
    public void onLeaveRoom(int result) {
        Log.i(TAG, "onLeaveRoom,"+"result:" + result);
        if (result == 0) {
            Log.i(TAG,"已主动离开房间");
            AppMsgHandler.get().send(AppMsgHandler.LEAVEROOM_SUCCESS);
        }else
        {
            AppMsgHandler.get().send(AppMsgHandler.LEAVEROOM_FAIL, result);
        }

    }

    /**
     * The room details travel in a Bundle under the keys "roomId" and "roomName", so receivers of
     * INCOMING_CALL must read exactly those keys.
     */
    @Override
    public void onIncomingCall(String roomId, String roomName) {
        Log.i(TAG, "onIncomingCall,"+"roomId:" + roomId + ",roomName:" + roomName);
        Bundle bundle = new Bundle();
        bundle.putString("roomId",roomId);
        bundle.putString("roomName",roomName);
        AppMsgHandler.get().send(AppMsgHandler.INCOMING_CALL, bundle);

    }

    /**
     * Unlike an incoming call, the cancel message carries no room details, so a receiver cannot
     * tell which call was withdrawn.
     */
    @Override
    public void onCancelCall(String roomId, String roomName) {
        Log.i(TAG, "onCancelCall,"+"roomId:" + roomId + ",roomName:" + roomName);
        AppMsgHandler.get().send(AppMsgHandler.CANCEL_CALL);
    }

    /**
     * answerOrHanup is true for an answered call. A successful refusal is only logged, so
     * REPLY_CALL_SUCCESS always means the call was answered, while a failed reply of either kind
     * sends REPLY_CALL_FAIL.
     */
    @Override
    public void onReplyCall(boolean answerOrHanup, String roomId, String roomName, int result) {
        Log.i(TAG, "onReplyCall,"+"answerOrHanup:" + answerOrHanup + ",roomId:" + roomId+",result:"+result);
        if (result == 0) {
            if (answerOrHanup) {
                AppMsgHandler.get().send(AppMsgHandler.REPLY_CALL_SUCCESS);
            }else {
                Log.i(TAG,"refuse join room");
            }
        }else
        {
            AppMsgHandler.get().send(AppMsgHandler.REPLY_CALL_FAIL, result);
        }

    }

    /**
     * Neither streamType nor mediaIndex is forwarded, so the receiver sees the same message for
     * every published stream.
     */
    @Override
    public void onPublishStream(int streamType, int mediaIndex, int result) {
        Log.i(TAG, "onPublishStream,"+"STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex+",result:"+result);
        if (result == 0) {
            Log.i(TAG,"发布成功");
            AppMsgHandler.get().send(AppMsgHandler.PUBLISH_STREAM_SUCCESS);
        }else
        {
            Log.i(TAG,"发布失败");
            AppMsgHandler.get().send(AppMsgHandler.PUBLISH_STREAM_FAIL, result);
        }
    }


    /**
     * The int streamType is compared with the enum's ordinal, which holds only while the SDK's
     * numeric codes follow the declaration order of STREAM_TYPE. A successful mixed-audio
     * subscription returns early, so SUBSCRIBE_STREAM_SUCCESS is sent only for other stream types,
     * with streamType as the argument and userId as the object.
     */
    @Override
    public void onSubscribeStream(String userId, int streamType, int mediaIndex, int result) {
        Log.i(TAG, "onSubscribeStream,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex+",result:"+result);
        if (result == 0) {
            // 混音流
            if (streamType == STREAM_TYPE.STREAM_TYPE_MIX_AUDIO.ordinal()){
                Log.i(TAG,"订阅混音成功");
                return;
            }
            Log.i(TAG,"订阅成功");
            AppMsgHandler.get().send(AppMsgHandler.SUBSCRIBE_STREAM_SUCCESS, streamType, userId);
        }else
        {
            Log.i(TAG,"订阅失败");
            AppMsgHandler.get().send(AppMsgHandler.SUBSCRIBE_STREAM_FAIL, result);


        }


    }

    /**
     * mediaIndex and layerIndex are logged but not forwarded.
     */
    @Override
    public void onUpdateStreamLayer(String userId, int streamType, int mediaIndex, int layerIndex, int result) {
        Log.i(TAG, "onUpdateStreamLayer,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex+",layerIndex:"+layerIndex+",result:"+result);
        if (result == 0) {
            Log.i(TAG,"更新成功");
            AppMsgHandler.get().send(AppMsgHandler.UPDATE_STREAM_LAYER_SUCCESS);
        }else
        {
            Log.i(TAG,"更新失败");
            AppMsgHandler.get().send(AppMsgHandler.UPDATE_STREAM_LAYER_FAIL, result);
        }
    }

    /**
     * STREAM_TYPE.toStreamType converts the numeric type into the enum, but only for the log line;
     * the message itself carries no type.
     */
    @Override
    public void onUnpublishStream(int streamType, int mediaIndex, int result) {
        Log.i(TAG, "onUnpublishStream,"+"STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex+",result:"+result);
        if (result == 0) {
            Log.i(TAG,"取消发布成功，STREAM_TYPE:" + STREAM_TYPE.toStreamType(streamType));
            AppMsgHandler.get().send(AppMsgHandler.UNPUBLISH_STREAM_SUCCESS);
        }else
        {

            AppMsgHandler.get().send(AppMsgHandler.UNPUBLISH_STREAM_FAIL, result);
        }

    }

    /**
     * Mirrors onSubscribeStream: mixed-audio success is only logged, and other successes send one
     * UNSUBSCRIBE_STREAM_SUCCESS with no detail about the stream.
     */
    @Override
    public void onUnsubscribeStream(String userId, int streamType, int mediaIndex, int result) {
        Log.i(TAG, "onUnsubscribeStream,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex + ",result:"+result);
        if (result == 0) {
            // 混音流
            if (streamType == STREAM_TYPE.STREAM_TYPE_MIX_AUDIO.ordinal()){
                Log.i(TAG,"取消订阅混音成功");
                return;
            }
            Log.i(TAG,"取消订阅成功");
            AppMsgHandler.get().send(AppMsgHandler.UNSUBSCRIBE_STREAM_SUCCESS);
        }else
        {

            AppMsgHandler.get().send(AppMsgHandler.UNSUBSCRIBE_STREAM_FAIL, result);
        }



    }

    /**
     * PAUSE_PUBLISH_STREAM_SUCCESS uses its argument to tell the receiver which action finished: 1
     * after a pause and 0 after a resume. The two success checks are mutually exclusive, so at
     * most one message is sent. Only a result of -4 sends PAUSE_PUBLISH_STREAM_FAIL; other nonzero
     * results are only logged.
     */
    @Override
    public void onPausePublishStream(int streamType, int mediaIndex, boolean pauseOrResume, int result) {
        Log.i(TAG, "onPausePublishStream,"+"STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex + ",pauseOrResume:"+pauseOrResume+",result:" + result);
        // 暂停发布
        if (result == 0 && pauseOrResume) {
            AppMsgHandler.get().send(AppMsgHandler.PAUSE_PUBLISH_STREAM_SUCCESS,1);
            Log.i(TAG, "暂停发布成功");
        }
        // 恢复发布
        if (result == 0 && !pauseOrResume) {
            Log.i(TAG, "恢复发布成功");
            AppMsgHandler.get().send(AppMsgHandler.PAUSE_PUBLISH_STREAM_SUCCESS,0);
        }
        if (result == -4) {

            AppMsgHandler.get().send(AppMsgHandler.PAUSE_PUBLISH_STREAM_FAIL, result);
        }

    }

    /**
     * Same 1-for-pause, 0-for-resume argument as onPausePublishStream. Here any nonzero result
     * sends PAUSE_SUBSCRIBE_STREAM_FAIL with the code.
     */
    @Override
    public void onPauseSubscribeStream(String userId, int streamType, int mediaIndex, boolean pauseOrResume, int result) {
        Log.i(TAG, "onPauseSubscribeStream,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex + ",pauseOrResume:"+pauseOrResume+",result:" + result);
        if (result == 0 && pauseOrResume) {
            Log.i(TAG, "暂停订阅成功");
            AppMsgHandler.get().send(AppMsgHandler.PAUSE_SUBSCRIBE_STREAM_SUCCESS, 1);
        }
        if (result == 0 && !pauseOrResume) {
            Log.i(TAG, "恢复订阅成功");
            AppMsgHandler.get().send(AppMsgHandler.PAUSE_SUBSCRIBE_STREAM_SUCCESS, 0);
        }
        if (result != 0) {
            AppMsgHandler.get().send(AppMsgHandler.PAUSE_SUBSCRIBE_STREAM_FAIL, result);

        }

    }

    /**
     * The result only reaches the log; on failure StateParser turns the code into readable text
     * first, and no message is sent either way.
     */
    @Override
    public void onRequestKeyFrame(String userId, int streamType, int mediaIndex, int result) {
        Log.i(TAG, "onRequestKeyFrame,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex+",result:"+result);
        if (result == 0) {
            Log.i(TAG,"请求关键帧成功");

        }else
        {
            Log.i(TAG,"请求关键帧失败,result:"+ StateParser.parserRequestKeyFrameFailed(result));
        }

    }

    /**
     * Mute-state changes for playout and recording are accepted and dropped.
     */
    @Override
    public void onAudioControlPlayoutMute(boolean playoutMute) {

    }

    @Override
    public void onAudioControlRecordMute(boolean recordMute) {

    }

    /**
     * Audio levels are only logged; speakerNumber is never forwarded.
     */
    @Override
    public void onAudioLevelIndication(AudioLevelParam audioLevelParam, int speakerNumber) {
        Log.i(TAG, "onAudioLevelIndication,"+"AudioLevelParam:" + audioLevelParam.toString()+",speakerNumber:"+speakerNumber);


    }




    @Override
    public void onConfPasswordReq(){
        Log.i(TAG,"onConfPasswordReq");

    }


    /**
     * The conference notifications from here through onMakeTerMuteCmd receive their data as a
     * String and discard it.
     */
    @Override
    public void onSimpleConfInfo(String data) {

    }

    @Override
    public void onDelayConfTime(String data) {

    }

    @Override
    public void onTermStatusListNtf(String data) {

    }

    @Override
    public void onConfInfo(String data) {

    }

    @Override
    public void onConfWilled(String data) {

    }


    @Override
    public void onApplySpeakerRsp(String data) {

    }

    @Override
    public void onApplySpeakerInd(String data) {

    }

    @Override
    public void onSpecSpeakerRsp(String data) {

    }

    @Override
    public void onSpecSpeakerInd(String data) {

    }

    @Override
    public void onInviteTerminalError(String data) {

    }

    @Override
    public void onMakeTerMuteCmd(String data) {

    }

    /**
     * Remote join and leave events are only logged, so the app learns about a remote user only
     * when that user publishes a stream.
     */
    @Override
    public void onRemoteUserJoinRoom(String userId, String nickName) {
        Log.i(TAG, "onRemoteUserJoinRoom,"+"userId:" + userId + ",nickName:" + nickName);

    }

    @Override
    public void onRemoteUserLeaveRoom(String userId) {
        Log.i(TAG, "onRemoteUserLeaveRoom,"+"userId:" + userId);
    }



    /**
     * The order of checks decides routing. For example, a STREAM_TYPE_VMP stream whose userId
     * passes StringUtil.isNull goes out as REMOTE_USER_PUBLISH_VMP_STREAM, in a model without a
     * userId. Mixed-audio and audio streams are dropped. Every other stream, including a VMP
     * stream with a userId, goes out as REMOTE_USER_PUBLISH_STREAM, with both userId and
     * streamParam set.
     */
    @Override
    public void onRemoteUserPublishStream(String userId, StreamParam streamParam) {
        Log.i(TAG, "onRemoteUserPublishStream,"+"userId:" + userId + ",StreamParam:" + streamParam.toString());

        if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_VMP && StringUtil.isNull(userId)) {// 会议室合成流
            PublisherBaseModel publisherBaseModel = new PublisherBaseModel();
            publisherBaseModel.setStreamParam(streamParam);
            AppMsgHandler.get().send(AppMsgHandler.REMOTE_USER_PUBLISH_VMP_STREAM, publisherBaseModel);
            return;
        }

        if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_MIX_AUDIO||
                streamParam.getType() == STREAM_TYPE.STREAM_TYPE_AUDIO){//混音流、音频流
            return;
        }


        PublisherBaseModel publisherBaseModel = new PublisherBaseModel();
        publisherBaseModel.setUserId(userId);
        publisherBaseModel.setStreamParam(streamParam);
        AppMsgHandler.get().send(AppMsgHandler.REMOTE_USER_PUBLISH_STREAM, publisherBaseModel);

    }


    /**
     * Only main and dual video unpublishes are forwarded, both as the same
     * REMOTE_USER_UNPUBLISH_STREAM message. The receiver tells them apart by the raw streamType
     * argument, while audio unpublishes send nothing.
     */
    @Override
    public void onRemoteUserUnpublishStream(String userId, int streamType, int mediaIndex) {
        Log.i(TAG, "onRemoteUserUnpublishStream,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex);

        if (STREAM_TYPE.toStreamType(streamType) == STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO) {
            Log.i(TAG, "远端取消主流发布,userId:" + userId + ",type:" + streamType);
            AppMsgHandler.get().send(AppMsgHandler.REMOTE_USER_UNPUBLISH_STREAM, streamType, userId);
        }
        if (STREAM_TYPE.toStreamType(streamType) == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
            Log.i(TAG, "远端取消辅流发布,userId:" + userId + ",type:" + streamType);
            AppMsgHandler.get().send(AppMsgHandler.REMOTE_USER_UNPUBLISH_STREAM, streamType, userId);
        }


    }

    /**
     * Recommended encoding parameters are only logged and never applied.
     */
    @Override
    public void onRecommendEncodingParam(int streamType, int mediaIndex, int layerIndex, VideoCodecParam videoCodecParam) {
        Log.i(TAG, "onRemoteUserUnpublishStream,"+"STREAM_TYPE:" + streamType + ",mediaIndex:" + mediaIndex+ ",layerIndex:" + layerIndex+",VideoCodecParam:" + videoCodecParam.toString());

    }


    /**
     * The Statistics object is handed to the message handler as received, so both this callback
     * and the receiver share one reference.
     */
    @Override
    public void onLocalStatistics(Statistics statistics) {
        Log.i(TAG, "onLocalStatistics,"+"Statistics:" + statistics.toString());
        AppMsgHandler.get().send(AppMsgHandler.RECEIVE_STATISTICS, statistics);

    }

    /**
     * Per-stream local and remote video and audio statistics are only logged.
     */
    @Override
    public void onLocalVideoStatistics(int streamType, int layerIndex, VideoStatistics videoStatistics) {
       Log.i(TAG, "onLocalVideoStatistics,"+"STREAM_TYPE:" + streamType + ",mediaIndex:" + layerIndex+ ",VideoStatistics:" + videoStatistics.toString());



    }

    @Override
    public void onLocalAudioStatistics(AudioStatistics audioStatistics) {

        Log.i(TAG, "onLocalAudioStatistics,"+"AudioStatistics:" + audioStatistics);


    }

    @Override
    public void onRemoteVideoStatistics(String userId, int streamType, int layerIndex, VideoStatistics videoStatistics) {
        Log.i(TAG, "onRemoteVideoStatistics,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + ",mediaIndex:" + layerIndex+",VideoStatistics:" + videoStatistics.toString());



    }

    @Override
    public void onRemoteAudioStatistics(String userId, int streamType, AudioStatistics audioStatistics) {
        Log.i(TAG, "onRemoteAudioStatistics,"+"userId:" + userId + ",STREAM_TYPE:" + streamType + "AudioStatistics:" + audioStatistics.toString());


    }

    /**
     * Decoded and encoded remote video frames are only summarised through toString; their data is
     * not used.
     */
    @Override
    public void onRemoteVideoFrame(String userId,int type,int index,VideoFrameData videoFrameData) {
        Log.i(TAG, "onRemoteVideoFrame,"+"userId:" + userId + ",STREAM_TYPE:" + type + "mediaIndex:" + index+",VideoFrameData:" + videoFrameData.toString());

    }

    @Override
    public void onRemoteVideoData(String userId,int type,int index,EncodedVideoData encodedVideoData) {
        Log.i(TAG, "onRemoteVideoData,"+"userId:" + userId + ",STREAM_TYPE:" + type + "mediaIndex:" + index+",EncodedVideoData:" + encodedVideoData.toString());


    }


    /**
     * For every audio frame callback, only the frame's size, channel count, sample rate and bit
     * width are logged; the samples themselves are untouched.
     */
    @Override
    public void onRemoteMixedAudioFrame(AudioFrameData data) {
        Log.i(TAG, "onRemoteMixedAudioFrame," +"DataSize:" + data.getDataSize() +",channelCount:" + data.getChannelCount()+",sampleRate:" + data.getSampleRate()+",bitWidth:" + data.getBitWidth());

    }

    @Override
    public void onRemoteAudioFrame(String userId,int type,AudioFrameData data) {
        Log.i(TAG, "onRemoteAudioFrame," +"DataSize:" + data.getDataSize() +",channelCount:" + data.getChannelCount()+",sampleRate:" + data.getSampleRate()+",bitWidth:" + data.getBitWidth());

    }

    @Override
    public void onLocalAudioFrame(AudioFrameData data) {
        Log.i(TAG, "onLocalAudioFrame," +"DataSize:" + data.getDataSize() +",channelCount:" + data.getChannelCount()+",sampleRate:" + data.getSampleRate()+",bitWidth:" + data.getBitWidth());

    }

    /**
     * The unpublish notification is only logged and, unlike onUnpublishStream, sends no message.
     */
    @Override
    public void onUnpublishStreamNotify(int type,int medaiIndex) {
        Log.i(TAG, "onUnpublishStreamNotify," +"type:" + type +",medaiIndex:" + medaiIndex);
    }

    /**
     * The snapshot Bitmap is ignored; only the result code is logged.
     */
    @Override
    public void onSnapshotVideo(Bitmap bitmap, int result) {
        Log.i(TAG, "onSnapshotVideo," +"result:" + result);
    }

}
