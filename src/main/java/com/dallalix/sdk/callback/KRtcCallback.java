package com.dallalix.sdk.callback;

import android.graphics.Bitmap;

import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.AudioLevelParam;
import com.dallalix.sdk.bean.AudioStatistics;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.bean.VideoCodecParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.bean.VideoStatistics;

/**
 * sdk的回调接口
 */
public abstract class KRtcCallback {

    /**
     * 登录回调
     * @param errorNo 错误码
     * @param userId
     */
    public abstract void onLogin(int errorNo, String userId);

    /**
     * 注销回调
     * @param errorNo 错误码
     */
    public abstract void onLogout(int errorNo);

    /**
     * 错误回调
     * @param errorNo 错误码
     * @param errorDesc 错误描述
     */
    public abstract void onError(int errorNo, String errorDesc);

    /**
     * 释放回调
     * @param errorNo 错误码
     */
    public abstract void onRelease(int errorNo);

    /**
     * SDK警告
     * @param warningNo
     * @param warningDesc
     */
    public abstract void onWarning(int warningNo, String warningDesc);

    /**
     * 加入房间回调
     *
     * @param errorNo 错误码
     * @param roomId  房间号
     */
    public abstract void onJoinRoom(int errorNo, String roomId);

    /**
     * 离开房间回调
     *
     * @param errorNo 错误码
     */
    public abstract void onLeaveRoom(int errorNo);

    /**
     * 订阅音视频流回调
     *
     * @param userId 用户账号id
     * @param streamIndex 视频流索引
     * @param streamType 流类型,音频流，主流，辅流(如音频)
     * @param errorNo 错误码
     */
    public abstract void onSubscribeStream(String userId, int streamIndex, int streamType, int errorNo);

    /**
     * 取消订阅音视频流回调
     *
     * @param userId 用户账号id
     * @param streamIndex 视频流索引
     * @param streamType 流类型,音频流，主流，辅流(如音频)
     * @param errorNo 错误码
     */
    public abstract void onUnsubscribeStream(String userId, int streamIndex, int streamType, int errorNo);

    /**
     * 发布音视频流回调
     *
     * @param errorNo
     * @param streamIndex
     * @param streamType
     */
    public abstract void onPublishStream(int errorNo, int streamIndex, int streamType);

    /**
     * 取消发布音视频流回调
     *
     * @param errorNo
     * @param streamIndex
     * @param streamType
     */
    public abstract void onUnpublishStream(int errorNo, int streamIndex, int streamType);

    /**
     * 暂停发布音视频流回调
     *
     * @param streamIndex
     * @param streamType
     * @param isPauseVideo
     * @param errorNo
     */
    public abstract void onPausePublishStream(int streamIndex, int streamType, boolean isPauseVideo, int errorNo);

    /**
     * 暂停订阅音视频流回调
     *
     * @param userId
     * @param streamIndex
     * @param streamType
     */
    public abstract void onPauseSubscribeStream(String userId, int streamIndex, int streamType, boolean isPauseVideo, int errorNo);

    /**
     * 远端用户加入房间通知
     *
     * @param userId   用户账号id
     * @param userName 用户名称
     */
    public abstract void onRemoteUserJoinRoom(String userId, String userName);

    /**
     * 远端用户离开房间通知
     *
     * @param userId 用户账号id
     */
    public abstract void onRemoteUserLeaveRoom(String userId);

    /**
     * 远端用户发布音视频流通知
     *
     * @param userId 用户账号id
     * @param streamParam 发布流信息
     */
    public abstract void onRemoteUserPublishStream(String userId, StreamParam streamParam);

    /**
     * 远端用户停止发布音视频流通知
     *
     * @param userId
     * @param streamIndex
     * @param streamType
     */
    public abstract void onRemoteUserUnpublishStream(String userId, int streamIndex, int streamType);

    /**
     * 透传远端编码后的视频数据
     * @param userId   用户账号id
     * @param streamIndex 码流索引
     * @param streamType 流类型
     * @param data 编码后的视频数据
     */
    public abstract void onRemoteVideoData(String userId, int streamIndex, int streamType, EncodedVideoData data);

    /**
     * 透传视频数据
     * @param userId   用户账号id
     * @param streamIndex 码流索引
     * @param streamType 流类型
     * @param frame 每一帧视频数据
     */
    public abstract void onRemoteVideoFrame(String userId, int streamIndex, int streamType, VideoFrameData frame);

    /**
     * 透传本地音频数据
     * @param frame 本地音频数据
     */
    public abstract void onLocalAudioFrame(AudioFrameData frame);

    /**
     * 透传混音数据
     * @param frame 混音音频数据
     */
    public abstract void onRemoteMixedAudioFrame(AudioFrameData frame);

    /**
     * 透传远端音频数据
     * @param userId 媒体对端id
     * @param streamIndex 码流索引
     * @param frame 透传远端音频数据
     */
    public abstract void onRemoteAudioFrame(String userId, int streamIndex, AudioFrameData frame);

    /**
     * 订阅视频截图
     * @param resultCode 结果 0 成功 其他 失败
     */
    public abstract void onSnapshotVideo(Bitmap bitmap, int resultCode);

    /**
     * 音频电平通知
     * @param audioLevelParam
     * @param audioLevelSize
     */
    public abstract void onAudioLevelIndication(AudioLevelParam audioLevelParam, int audioLevelSize);

    /**
     * 本地音频语音统计
     * @param audioStatistics 音频统计数据
     */
    public abstract void onLocalAudioStatistics(AudioStatistics audioStatistics);

    /**
     * 远端音视频语音统计
     * @param userId 远端
     * @param streamType 流类型
     * @param audioStatistics 音频统计数据
     */
    public abstract void onRemoteAudioStatistics(String userId, int streamType, AudioStatistics audioStatistics);

    /**
     * 本地视频统计
     * @param streamType 流类型
     * @param streamIndex 码流索引
     * @param videoStatistics 视频统计数据
     */
    public abstract void onLocalVideoStatistics( int streamType,int streamIndex,VideoStatistics videoStatistics);

    /**
     * 远端视频统计
     * @param userId 远端
     * @param streamType 流类型
     * @param streamIndex 码流索引
     * @param videoStatistics 视频统计数据
     */
    public abstract  void onRemoteVideoStatistics(String userId,int streamType,int streamIndex,VideoStatistics videoStatistics);

    /**
     * 媒体统计
     * @param statistics 包括音频发送速率、接收速率，网络延迟，丢包率等
     */
    public abstract void onLocalStatistics(Statistics statistics);

    /**
     * SDK通知邀请终端超时通知
     * @param telNumber 终端号码
     */
    public abstract void onInviteTerminalError(String telNumber);

    /**
     * 成员列表通知
     */
    public abstract void onTermStatusListNtf(String termStatusList);

    /**
     * 关闭指定的麦克风结果回调
     * @param mute 是否关闭麦克风结果
     */
    public abstract void onAudioControlRecordMute(boolean mute);

    /**
     * 关闭指定的扬声器结果回调
     * @param mute 是否关闭扬声器结果
     */
    public abstract void onAudioControlPlayoutMute(boolean mute);

    /**
     * 查询会议信息结果
     * @param confInfo ConfData的json字符串
     */
    public abstract void onConfInfo(String confInfo);

    /**
     * 简单的查询会议信息结果
     * @param confInfo ConfApply的json字符串
     */
    public abstract void onSimpleConfInfo(String confInfo);

    /**
     * 申请发言通知
     * @param userId 用户账号id
     */
    public abstract void onApplySpeakerInd(String userId);

    /**
     * 申请发言请求应答
     * @param errorNo 应答结果
     */
    public abstract void onApplySpeakerRsp(String errorNo);

    /**
     * 指定发言通知
     * @param userId 用户账号id
     */
    public abstract void onSpecSpeakerInd(String userId);

    /**
     * 指定发言请求应答
     * @param errorNo 应答结果
     */
    public abstract void onSpecSpeakerRsp(String errorNo);

    /**
     * 会议中被其它终端入会
     * @param telNumber 被申请动作的用户
     * @param h323Alias 申请动作的用户
     */
    public abstract void onIncomingCall(String telNumber, String h323Alias);

    /**
     * 会议中被其它终端取消
     * @param telNumber 被申请动作的用户
     * @param h323Alias 申请动作的用户
     */
    public abstract void onCancelCall(String telNumber, String h323Alias);

    /**
     * 会议中对端应答通知接入
     * @param result 应答结果
     * @param telNumber 对端应答用户
     * @param h323Alias 对端应答用户
     * @param byeReason 对端应答原因
     */
    public abstract void onReplyCall(boolean result, String telNumber, String h323Alias, int byeReason);

    /**
     * 延长会议
     */
    public abstract void onDelayConfTime(String errorNo);

    /**
     * 会议密码请求
     */
    public abstract void onConfPasswordReq();

    /**
     * 会议主席通知
     *
     * @param userId 用户账号id
     */
    public abstract void onConfWilled(String userId);

    /**
     * 终端静音命令通知
     */
    public abstract void onMakeTerMuteCmd(String muteList);

    /**
     * 订阅的辅流收到关键帧请求
     * @param remoteUserId 请求方，对我来说是对端
     * @param streamIndex 收流
     * @param streamType 流类型
     * @param seqNum 关键帧的发送序列号
     */
    public abstract void onRequestKeyFrame(String remoteUserId, int streamIndex, int streamType, int seqNum);

    /**
     * 对端订阅我的流时的流层变化
     * @param remoteUserId 对端用户id
     * @param streamIndex 视频流索引
     * @param streamType 流类型
     * @param layerIndex 码流层
     */
    public abstract void onUpdateStreamLayer(String remoteUserId, int streamIndex, int streamType, int layerIndex, int type);

    /**
     * SDK根据网络状况推荐码流适配参数
     * @param codecParam
     */
    public abstract void onRecommendEncodingParam(int index, int streamType, int streamid, VideoCodecParam codecParam);

    /**
     * Abstract like every method in this class, so each subclass must implement it. Adding another
     * abstract method breaks every existing subclass. Unlike onUnpublishStream this carries no
     * error code, and unlike onRemoteUserUnpublishStream it carries no user id, so the receiver
     * has only the index and stream type to identify the stream.
     */
    public abstract void onUnpublishStreamNotify(int index, int streamType);
}
