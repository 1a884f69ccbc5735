/*
 * Runs a multi-party video call screen. It reads the caller's role from the launching intent,
 * starts local capture for a broadcaster, and handles callback methods that add or remove remote
 * video tiles and rows in the publisher list. Tiles live in a VideoGridContainer under integer
 * keys: 0 for the local camera, 99 for the composed stream, and, for each remote view, the number
 * taken from the last eight characters of the peer ID. Render, remove and delete methods must each
 * derive the same key for the same stream, or tiles stay on screen. Most button handlers act on
 * the view's activated flag and then invert it, so the flag decides what the next click does.
 */
package com.dallalix.krtcdemo.view;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.adapter.PublisherAdapter;
import com.dallalix.krtcdemo.adapter.VideoGridContainer;
import com.dallalix.krtcdemo.databinding.ActivityLiveBinding;
import com.dallalix.krtcdemo.model.PublisherModel;
import com.dallalix.krtcdemo.utils.NumberFormatUtil;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.utils.StateParser;
import com.dallalix.krtcdemo.utils.ToastUtil;
import com.dallalix.sdk.bean.DualVideoStreamParam;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.constant.STREAM_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人视频通话
 */
public class LiveActivity extends BaseLiveActivity {
    public static final String TAG = "KRtcDemo-" + LiveActivity.class.getSimpleName();
    /** Added to a peer's main key for its dual (screen share) tile; above every 8-digit main key. */
    private static final int DUAL_KEY_OFFSET = 100000000;
    private ActivityLiveBinding mBinding;
    private VideoGridContainer mVideoGridContainer;//本地显示图层
    /**
     * Set only from the intent's Role extra in initUI; it decides whether capture starts at once
     * and whether leaving unpublishes first.
     */
    private boolean isBroadcaster; //是否主播
    /**
     * True only while a viewer has started broadcasting through the mute-video button;
     * leaveRoomSuccess reads it to decide whether to stop the local preview.
     */
    private boolean isBroadcasterAndAudience;//主播与观众同时进行
    public int speakPositon;//扬声器按钮开关
    public int micPositon;//麦克风
    public int cameraPositon;//摄像头
    private PublisherAdapter mpublisherAdapter;
    /**
     * Stays null until publishVPMStream stores a stream, and onVMPStreamClicked refuses to
     * subscribe while it is null.
     */
    public StreamParam vpmStream = null;//画面合成码流,默认空
    /**
     * Set before the retry in exceptionleaveRoom and never cleared, so a failed leave is retried
     * at most once for the life of the activity.
     */
    private boolean leaveRetried;//离开失败后已重试

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initUI, which reads its views.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_live);
        initUI();
        // Must run after initUI, because initUI creates mpublisherAdapter and the listener is set
        // on it.
        initListener();
    }

    public void initUI() {
        Intent i = getIntent();
        // A missing Role extra defaults to 1, so the caller is treated as a broadcaster unless it
        // passes another value.
        int role = i.getIntExtra("Role", 1);
        isBroadcaster = role == 1;
        if (isBroadcaster) {
            // This button lets a viewer start broadcasting, so it is hidden for a broadcaster, who
            // is already publishing.
            mBinding.liveBtnMuteVideo.setVisibility(View.INVISIBLE);
        }
        //发布列表
        mBinding.publisherList.setLayoutManager(new LinearLayoutManager(this));
        List<PublisherModel> listData = new ArrayList<PublisherModel>();
        mpublisherAdapter = new PublisherAdapter();
        mpublisherAdapter.setList(listData);
        mBinding.publisherList.setAdapter(mpublisherAdapter);
        mVideoGridContainer = mBinding.liveGroupVideo;
        if (isBroadcaster) {
            // The broadcaster starts capture during setup. The publisher list and grid must
            // already be set up, because startBroadcast adds a tile to the grid.
            startBroadcast();
        }
        //是否开始统计
        boolean isStats = SPUtil.getBoolean("KEY_STATS");
        if (isStats) {
            mBinding.Statistics.setVisibility(View.VISIBLE);
        }
        // The screen share button is removed on devices below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBinding.liveBtnSharescreen.setVisibility(View.GONE);
        }
    }

    private void startBroadcast() {
        Log.i(TAG, "主播端开始初始化");
        // A null surface means local video could not be prepared; then only a toast is shown, and
        // no tile is added and no capture starts.
        GLSurfaceView localGlSurfaceView = prepareRtcVideo();
        if (null != localGlSurfaceView) {
            // The local view always uses key 0, the key that stopBroadcase removes.
            mVideoGridContainer.addUserVideoSurface(0, localGlSurfaceView, true);
            startRtcVideo();
        } else ToastUtil.show("本地初始化视频失败");
    }

    //发布媒体流成功
    public void publisherSuccess() {
        ToastUtil.show("发布成功");
    }

    //发布媒体流失败
    public void publisherFail(int publishError) {
        ToastUtil.show(StateParser.parserPublishStreamFailed(publishError));
    }

    private void stopBroadcase() {
        // Publishing stops before the local tile at key 0 is removed from the grid.
        unpublishStream();
        mVideoGridContainer.removeUserVideo(0, true);
    }

    //订阅远端视频码流
    public void renderRemoteUser(String peerId, StreamParam streamParam) {
        GLSurfaceView remoteSurfaceView = prepareRemoteRtcVideo(peerId, streamParam);
        Log.i(TAG, "renderRemoteUser userId:" + peerId);
        // peerId must be at least eight characters long and end in eight digits; otherwise
        // substring or parseInt throws.
        String idSuffix = peerId.substring(peerId.length() - 8);
        Log.i(TAG, "renderRemoteUser newStr:" + idSuffix);
        // Eight digits give at most 99,999,999, and adding DUAL_KEY_OFFSET gives at most
        // 199,999,999, both within int range.
        int tileKey = Integer.parseInt(idSuffix);
        //辅流
        if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
            // A dual (screen share) stream uses the main key plus DUAL_KEY_OFFSET, so it is apart
            // from this and every other peer's main view. For example, 1234 is main and 100001234
            // is dual. removeRemoteUser and the delete methods must derive keys the same way.
            tileKey = tileKey + DUAL_KEY_OFFSET;
        }
        Log.i(TAG, "renderRemoteUser newUserId:" + tileKey);
        // The tile key is computed only after the surface is prepared, and the grid then holds
        // this surface under that key.
        mVideoGridContainer.addUserVideoSurface(tileKey, remoteSurfaceView, false);
    }

    //添加订阅成功的远端码流
    public void addRemoteVideoView(String peerId, STREAM_TYPE type) {
        Log.i(TAG, "addRemoteVideoView,userId:" + peerId + ",type:" + type);
        if (type == STREAM_TYPE.STREAM_TYPE_VMP) {
            ToastUtil.show("订阅成功画面合成");
        }
        if (type == STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO) {
            ToastUtil.show("订阅成功主流,UserId:" + peerId);
        }
        if (type == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
            ToastUtil.show("订阅成功辅流,UserId:" + peerId);
        }
    }

    //订阅流失败
    public void subscribeFail(int subscrFailed) {
        ToastUtil.show(StateParser.parserSubscribeStreamFailed(subscrFailed));
    }

    //删除远端订阅
    public void removeRemoteUser(String peerId, StreamParam streamParam) {
        // The stream is unsubscribed before its tile is removed. For peer ID "ab12345678" the key
        // is 12345678, or 112345678 for a dual stream.
        unsubscribeStream(peerId, streamParam);
        Log.i(TAG, "removeRemoteUser userId:" + peerId);
        String idSuffix = peerId.substring(peerId.length() - 8);
        Log.i(TAG, "removeRemoteUser newStr:" + idSuffix);
        int tileKey = Integer.parseInt(idSuffix);
        if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
            tileKey = tileKey + DUAL_KEY_OFFSET;
        }
        Log.i(TAG, "removeRemoteUser newUserId:" + tileKey);
        mVideoGridContainer.removeUserVideo(tileKey, false);
    }

    //本地收到多点平台发布的群组合成码流
    public void renderVMPStream(StreamParam streamParam) {
        // The composed stream has no peer, so an empty ID is passed. It always goes to the fixed
        // key 99, the key that removeVMPStream removes.
        GLSurfaceView glsurfaceviewStream = prepareRemoteRtcVideo("", streamParam);
        Log.i(TAG, "renderVMPStream addVideoSurface");
        mVideoGridContainer.addUserVideoSurface(99, glsurfaceviewStream, false);
    }

    //删除远端群组合成码流
    public void removeVMPStream(StreamParam streamParam) {
        unsubscribeStream("", streamParam);
        mVideoGridContainer.removeUserVideo(99, false);
    }

    //发布的流
    public void publishVPMStream(StreamParam streamParam) {
        Log.i(TAG, "VPM Stream Publish");
        // Storing the stream renders nothing; it only lets the composed-stream button subscribe
        // later.
        vpmStream = streamParam;
    }

    public void onVMPStreamClicked(View view) {
        if (vpmStream != null) {
            // An inactive button subscribes and renders the stored stream, and an active one
            // unsubscribes and removes it.
            if (!view.isActivated()) {
                ToastUtil.show("开始订阅画面合成");
                renderVMPStream(vpmStream);
            } else {
                ToastUtil.show("取消订阅画面合成");
                removeVMPStream(vpmStream);
            }
        } else {
            ToastUtil.show("平台未开启画面合成");
            // Returning here skips the toggle, so the button stays inactive while no composed
            // stream has been published.
            return;
        }
        view.setActivated(!view.isActivated());
    }

    //实现监听来识别是远端用户发布流或远端共享屏幕功能
    public void addRemoteUserPublishStream(String peerId, StreamParam streamParam) {
        // The list keeps one row per peer. An existing row only has the flag and parameters for
        // the arriving stream type updated.
        if (mpublisherAdapter.findItem(peerId)) {
            Log.i(TAG, "adddRemoteUserPublishStream update state");
            if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO) {
                mpublisherAdapter.setMainVideoState(peerId, streamParam);
            }
            if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
                mpublisherAdapter.setDualVideoState(peerId, streamParam);
            }
        } else {
            Log.i(TAG, "adddRemoteUserPublishStream add new Item");
            // A new row starts with both flags false. A type other than main or dual video still
            // adds a row, with both flags left false.
            PublisherModel publisherModel = new PublisherModel(peerId, false, false);
            if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO) {
                publisherModel.setMainVideo(true);
                publisherModel.setMainStreamParam(streamParam);
            }
            if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
                publisherModel.setDualVideo(true);
                publisherModel.setDualStreamParam(streamParam);
            }
            mpublisherAdapter.addItem(publisherModel);
        }
    }

    //删除远端发布主流
    public void deleteRemoteUserPublishMainStream(String peerId) {
        // The position is looked up before the row is checked for existence, and item stays null
        // when the peer has no row, so the method does nothing.
        int position = mpublisherAdapter.getItemPosition(peerId);
        PublisherModel item = mpublisherAdapter.findItem(peerId) ? mpublisherAdapter.getItem(position) : null;
        if (item == null) {
            Log.i(TAG, "当前没有可订阅远端");
            return;
        }
        // A tile is removed only when the main stream was subscribed, under the key without the
        // dual offset.
        if (item.isAlreadySubMainVideo()) {
            Log.i(TAG, "deleteRemoteUserPublishMainStream userId:" + peerId);
            String idSuffix = peerId.substring(peerId.length() - 8);
            Log.i(TAG, "deleteRemoteUserPublishMainStream newStr:" + idSuffix);
            int tileKey = Integer.parseInt(idSuffix);
            Log.i(TAG, "deleteRemoteUserPublishMainStream newUserId:" + tileKey);
            mVideoGridContainer.removeUserVideo(tileKey, false);
        }
        Log.i(TAG, "deleteRemoteUserPublishMainStream,getDualStreamParam:" + item.getDualStreamParam() + ",isAlreadySubDualVideo:" + item.isAlreadySubDualVideo());
        // The row stays, with its main state cleared, while the peer still publishes or subscribes
        // a dual stream; otherwise the whole row is deleted.
        if (item.getDualStreamParam() != null || item.isAlreadySubDualVideo()) {
            mpublisherAdapter.updateMainStreamState(position);
        } else {
            mpublisherAdapter.deleteItem(peerId);
        }
    }

    //删除远端发布辅流
    public void deleteRemoteUserPublishDualStream(String peerId) {
        int position = mpublisherAdapter.getItemPosition(peerId);
        PublisherModel item = mpublisherAdapter.findItem(peerId) ? mpublisherAdapter.getItem(position) : null;
        if (item == null) {
            Log.i(TAG, "当前没有可订阅远端");
            return;
        }
        if (item.isAlreadySubDualVideo()) {
            Log.i(TAG, "deleteRemoteUserPublishDualStream userId:" + peerId);
            String idSuffix = peerId.substring(peerId.length() - 8);
            Log.i(TAG, "deleteRemoteUserPublishDualStream newStr:" + idSuffix);
            int tileKey = Integer.parseInt(idSuffix);
            // The dual view was added under main key + DUAL_KEY_OFFSET, so the same offset is needed
            // to remove it.
            tileKey = tileKey + DUAL_KEY_OFFSET;
            Log.i(TAG, "deleteRemoteUserPublishDualStream newUserId:" + tileKey);
            mVideoGridContainer.removeUserVideo(tileKey, false);
        }
        // The reverse of the main-stream case: the row stays while a main stream is still known or
        // subscribed.
        if (item.getMainStreamParam() != null || item.isAlreadySubMainVideo()) {
            mpublisherAdapter.updateDualStreamState(position);
        } else {
            mpublisherAdapter.deleteItem(peerId);
        }
    }

    //暂停订阅码流
    public void pauseSubscribeStream(String peerId, StreamParam streamParam, boolean isPause) {
        Log.i(TAG, "暂停类型:" + streamParam.getType());
        // The chosen video stream and the peer's audio at media index 0 are paused or resumed
        // together with the same flag.
        BaseApp.instance().kRtcClient.pauseSubscribeStream(peerId, streamParam.getType(), streamParam.getMediaIndex(), isPause);
        BaseApp.instance().kRtcClient.pauseSubscribeStream(peerId, STREAM_TYPE.STREAM_TYPE_AUDIO, 0, isPause);
    }

    public void initListener() {

        // Clicking a row opens a SelectDialog for that publisher's data.
        mpublisherAdapter.setClickItemListener((data) -> {
            new SelectDialog(  LiveActivity.this, data).show();
        });
    }

    //开始发布流
    public void onMuteVideoClicked(View view) {
        // An inactive button makes a viewer start broadcasting, and an active one stops it; the
        // flag below records which mode is active.
        if (!view.isActivated()) {
            Log.i(TAG, "点击开启直播");
            startBroadcast();
            isBroadcasterAndAudience = true;
        } else {
            Log.i(TAG, "点击取消直播");
            stopBroadcase();
            isBroadcasterAndAudience = false;
        }
        view.setActivated(!view.isActivated());
    }

    //暂停流
    public void onPlayAndPause(View view) {
        // The inverse of the activated flag is passed, so the first click pauses publishing and
        // the next one resumes it.
        pausePublishStream(!view.isActivated());
        view.setActivated(!view.isActivated());

    }

    //流量统计
    public void updataStatistics(Statistics statistics) {
        // Byte totals and loss rates are shown raw, while the two bitrates go through
        // NumberFormatUtil.DoubleFormat.
        String bytes_Sent = "累计发送(Byte):" + statistics.getBytesSent();
        String bytes_Received = "累计接收(Byte):" + statistics.getBytesReceived();
        String bitrate_Send = "上行总码率(bps):" + NumberFormatUtil.DoubleFormat(statistics.getBitrateSend());
        String bitrate_Recv = "下行总码率(bps):" + NumberFormatUtil.DoubleFormat(statistics.getBitrateRecv());
        String lossRate_Send = "上行总丢包率(％):" + statistics.getLossRateSend();
        String lossRate_Recv = "下行总丢包率(％):" + statistics.getLossRateRecv();
        mBinding.statisticsBytesSent.setText(bytes_Sent);
        mBinding.statisticsBytesReceived.setText(bytes_Received);
        mBinding.statisticsBitrateSend.setText(bitrate_Send);
        mBinding.statisticsBitrateRecv.setText(bitrate_Recv);
        mBinding.statisticsLossRateSend.setText(lossRate_Send);
        mBinding.statisticsLossRateRecv.setText(lossRate_Recv);
    }

    public void onUnPublishStream(boolean result, int singleStreamType) {
        if (result) {
            ToastUtil.show("取消发布成功");
        } else {
            // On failure the stream type code is turned into a message by StateParser.
            ToastUtil.show(StateParser.parserUnPublishStreamFailed(singleStreamType));
        }

    }

    public void onUnSubscribeStream(boolean result, int singleStreamType) {
        if (result) {
            ToastUtil.show("取消订阅成功");
        } else {
            ToastUtil.show(StateParser.parserUnsubscribeStreamFailed(singleStreamType));
        }
    }

    public void onPausePublishStream(boolean result, boolean isPause, int type) {
        if (result) {
            if (isPause) {
                ToastUtil.show("暂停发布成功");
            } else {
                ToastUtil.show("恢复发布成功");
            }
        } else {
            ToastUtil.show(StateParser.parserPausePublishStreamFailed(type));
        }
    }

    public void onPauseSubscribeStream(boolean result, boolean isPause, int type) {
        if (result) {
            if (isPause) {
                ToastUtil.show("暂停订阅成功");
            } else {
                ToastUtil.show("恢复订阅成功");
            }
        } else {
            ToastUtil.show(StateParser.parserPauseSubscribeStreamFailed(type));
        }
    }

    public void updateStreamLayer(String peerId, StreamParam streamParam, int layerIndex) {
        Log.i(TAG, "UpdateStreamLayer,设置订阅码流分辨率层,userId:" + peerId + ",Width:" + streamParam.getWidth() + ",height:" + streamParam.getHeight() + ",layerIndex:" + layerIndex);
        BaseApp.instance().kRtcClient.updateStreamLayer(peerId, streamParam.getType(), streamParam.getMediaIndex(), layerIndex);
    }

    //更新分辨率成功
    public void updateStreamLayerSuccess() {
        ToastUtil.show("更新分辨率成功");
    }

    //更新分辨率失败
    public void updateStreamLayerFail(int code) {
        ToastUtil.show(StateParser.parserUpdateStreamLayerFailed(code));
    }

    //全屏切换
    public void onFullDisplayClicked(View view) {
        if (!view.isActivated()) {
            ToastUtil.show("开启全屏");
            mBinding.leaveRoom.setVisibility(View.INVISIBLE);
            mBinding.publisherList.setVisibility(View.INVISIBLE);
            mBinding.bottomContainer.setVisibility(View.INVISIBLE);
        } else {
            ToastUtil.show("关闭全屏");
            mBinding.leaveRoom.setVisibility(View.VISIBLE);
            mBinding.publisherList.setVisibility(View.VISIBLE);
            mBinding.bottomContainer.setVisibility(View.VISIBLE);
        }
        view.setActivated(!view.isActivated());
    }

    //混音功能
    public void onMixAudioClicked(View view) {
        if (!view.isActivated()) {
            ToastUtil.show("开启混音功能");
            mixAudio(true);
        } else {
            ToastUtil.show("关闭混音功能");
            mixAudio(false);
        }
        view.setActivated(!view.isActivated());
    }

    //按钮监听
    public void onClickSecondStream(View view) {
        // An inactive button publishes a dual video stream, and an active one unpublishes the dual
        // stream at media index 0.
        if (!view.isActivated()) {
            ToastUtil.show("开启屏幕共享功能");
            // The dual stream parameters must be set on the client before publishDualVideoStream
            // is called.
            BaseApp.instance().kRtcClient.setDualVideoStreamParam(new DualVideoStreamParam(3200000));
            BaseApp.instance().kRtcClient.publishDualVideoStream();
        } else {
            ToastUtil.show("取消屏幕分享功能");
            BaseApp.instance().kRtcClient.unpublishStream(STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO, 0);
        }
        view.setActivated(!view.isActivated());
    }

    @Override
    protected void onGlobalLayoutCompleted() {
        // The top bar grows by the status bar height and is padded by the same amount, so its
        // content sits below the status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBinding.liveRoomTopLayout.getLayoutParams();
        layoutParams.height = mStatusBarHeight + mBinding.liveRoomTopLayout.getMeasuredHeight();
        mBinding.liveRoomTopLayout.setLayoutParams(layoutParams);
        mBinding.liveRoomTopLayout.setPadding(0, mStatusBarHeight, 0, 0);

        layoutParams = (RelativeLayout.LayoutParams) mBinding.publisherList.getLayoutParams();
        // The gap between the list and the bottom buttons is added to the list's height. The
        // status bar height is taken off because the top bar just grew by that much. For example,
        // a top of 1800, a bottom of 1200 and a status bar of 60 give 540 extra pixels.
        int bottomheight = mBinding.bottomContainer.getTop() - mBinding.publisherList.getBottom() - mStatusBarHeight;
        layoutParams.height = layoutParams.height + bottomheight;
        mBinding.publisherList.setLayoutParams(layoutParams);
    }

    public void onClickSetting(View view) {
        // The dialog gets the app's shared device manager.
        AudioVideoDialog audioVideoDialog = new AudioVideoDialog(this, BaseApp.instance().kRtcDeviceManager);
        audioVideoDialog.show();
    }

    //离开房间
    public void leaveRoomClick(View view) {
        onDestoryLeaveRoom();
    }

    private void onDestoryLeaveRoom() {
        // Only a caller whose role is broadcaster unpublishes here; a viewer who started
        // broadcasting by button is not unpublished before leaving.
        if (isBroadcaster) {
            Log.i(TAG, "取消主播发布");
            stopBroadcase();
        }
        Log.i(TAG, "离开房间");
        // This only requests the leave. Cleanup and finishing happen in leaveRoomSuccess, or a
        // retry happens in exceptionleaveRoom.
        BaseApp.instance().kRtcClient.leaveRoom();
    }

    //回调离开房间是否成功
    public void leaveRoomSuccess() {
        // A viewer who began broadcasting stops the local preview, destroys subscribed views only
        // when the grid holds any tile, and then finishes.
        if (isBroadcasterAndAudience) {
            Log.i(TAG, "停止本地预览");
            BaseApp.instance().kRtcClient.stopLocalPreview();
            List<Integer> dataList = mVideoGridContainer.getList();
            Log.i(TAG, "listSize:" + dataList.size());
            // The grid list counts every tile, including the local one at key 0, so any tile leads
            // to doDestroySubscribeView.
            if (dataList.size() > 0) {
                BaseApp.instance().kRtcClient.doDestroySubscribeView();
            } else {
                Log.i(TAG, "没有订阅");
            }
            finish();
        } else {
            Log.i(TAG, "主播与观众不同时存在");
            // Otherwise a broadcaster stops the preview and destroys any subscribed views, and a
            // viewer only destroys subscribed views when the grid holds any tile.
            if (isBroadcaster) {
                Log.i(TAG, "停止本地预览");
                BaseApp.instance().kRtcClient.stopLocalPreview();
                if (mVideoGridContainer.getList().size() > 0) {
                    BaseApp.instance().kRtcClient.doDestroySubscribeView();
                }
            } else {
                List<Integer> dataList = mVideoGridContainer.getList();
                Log.i(TAG, "listSize:" + dataList.size());
                if (dataList.size() > 0) {
                    BaseApp.instance().kRtcClient.doDestroySubscribeView();
                } else {
                    Log.i(TAG, "没有订阅");
                }
            }
            finish();
        }
    }

    //回调离开房间是否成功原因为failed
    public void exceptionleaveRoom(int imErrorCode) {
        ToastUtil.show(StateParser.parserLeaveRoomFailed(imErrorCode));
        // After a failed leave, the error is shown and leaving is tried again, once.
        if (!leaveRetried) {
            leaveRetried = true;
            // If the retry also fails, this method runs again but only shows the message, so the
            // activity stays open.
            onDestoryLeaveRoom();
        }
    }
}
