/*
 * Drives the shared RTC client for both sides of a live room. A host gets a local preview view
 * from prepareRtcVideo. startRtcVideo may apply saved video settings and then publishes main video
 * and audio. A viewer gets a new GLSurfaceView from prepareRemoteRtcVideo, which subscribes it to
 * a remote stream plus a matching audio stream. Most client calls run later inside BaseApp.perform
 * tasks. Two flags link the methods: mainVideoPublish, set after publishing, gates unpublishStream
 * and pausePublishStream, and mixAudioisOpen, set by mixAudio, decides whether a subscription adds
 * per-user audio.
 */
package com.dallalix.krtcdemo.view;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.utils.ToastUtil;
import com.dallalix.sdk.bean.MainVideoStreamParam;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.bean.SubscribeStreamParam;
import com.dallalix.sdk.constant.RESOLUTION;
import com.dallalix.sdk.constant.STREAM_TYPE;

import java.text.DecimalFormat;

public class BaseLiveActivity extends BaseActivity {

    public static final String TAG = "KRtcDemo-" +  BaseLiveActivity.class.getSimpleName();

    /**
     * Set to true only inside the deferred publish task and cleared by unpublishStream; while
     * false, pausePublishStream only shows a toast.
     */
    private boolean mainVideoPublish;
    /**
     * When true, prepareRemoteRtcVideo skips its per-user audio subscription; it only affects
     * subscriptions made after mixAudio is called.
     */
    private boolean mixAudioisOpen;

    /**
     * Per-layer bit rate tables, one entry per layer in ascending order; DecimalFormat("0") rounds
     * the fractional product, so 1024 * 1024 * 1.2 = 1258291.2 becomes 1258291, while 1024 * 1024
     * * 2 stays 2097152.
     */
    int[] layerCount1biteRate = new int[]{ Integer.parseInt(new DecimalFormat("0").format(1024 * 1024 * 2)) };
    int[] layerCount2biteRate = new int[] { Integer.parseInt(new DecimalFormat("0").format(1024 * 720)),
            Integer.parseInt(new DecimalFormat("0").format(1024 * 1024 * 1.2)) };
    int[] layerCount3biteRate = new int[] { Integer.parseInt(new DecimalFormat("0").format(1024 * 480)),
            Integer.parseInt(new DecimalFormat("0").format(1024 * 720)),
            Integer.parseInt(new DecimalFormat("0").format(1024 * 1024 * 1.2)) };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化主播端视频渲染
     */
    public GLSurfaceView prepareRtcVideo() {
        GLSurfaceView localGLSurfaceView = new GLSurfaceView(getApplicationContext());
        int result = -1;
        Log.i(TAG, "主播端初始化渲染");
        result = BaseApp.instance().kRtcClient.startLocalPreview(localGLSurfaceView);

        // A result of 0 means the preview started; any other result makes the method return null,
        // so callers must check before adding the view.
        if (result == 0) {
            Log.i(TAG, "开启本地预览成功");
        } else {
            Log.i(TAG, "开启本地预览失败");
            localGLSurfaceView = null;
        }
        return localGLSurfaceView;
    }

    /**
     * 主播端开启RTC视频推流
     */
    public void startRtcVideo()  {

        // Without the saved "KEY_PARAM" flag, no stream parameters are set here and the client
        // keeps whatever it already had.
        if (SPUtil.getBoolean("KEY_PARAM") ) {
            int resolution = SPUtil.getInt("KEY_RESOLUTION");
            // The layer count defaults to 1; any value other than 2 or 3 keeps the single-entry
            // table.
            int layerCount = SPUtil.getInt("KEY_LAYERCOUNT", 1);
            int[] biteRate = layerCount1biteRate;
            if (layerCount == 2)
                biteRate = layerCount2biteRate;
            if (layerCount == 3)
                biteRate = layerCount3biteRate;
            MainVideoStreamParam mainVideoStreamParam = new MainVideoStreamParam(layerCount, RESOLUTION.toResolution(resolution), 30, biteRate, 0);
            Log.i(TAG, "设定视频参数:" + mainVideoStreamParam.toString());
            BaseApp.instance().kRtcClient.setMainVideoStreamParam(mainVideoStreamParam);
        }

        // Publishing runs in a deferred task after a 500 ms sleep, and the flag is set only after
        // both publish calls, so a pause requested right after startRtcVideo still sees false.
        BaseApp.perform(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BaseApp.instance().kRtcClient.publishMainVideoStream(0);
            BaseApp.instance().kRtcClient.publishAudioStream();
            mainVideoPublish = true;
        });
    }

    /**
     * 观众端订阅视频流 渲染
     */
    public GLSurfaceView prepareRemoteRtcVideo(String uId, StreamParam streamParam) {
        GLSurfaceView remoteGLSurfaceView = new GLSurfaceView(getApplicationContext());

        Log.i(TAG, "观众端初始化渲染");
        Log.i(TAG, "StreamParam:" + streamParam.toString());
        // Picks the highest layer: a layer count of 3 gives index 2, and a count of 0 is clamped
        // to index 0 instead of -1.
        SubscribeStreamParam videoParam = new SubscribeStreamParam(streamParam.getType(), streamParam.getMediaIndex(), streamParam.getLayerCount() == 0 ? 0: streamParam.getLayerCount() - 1);
        SubscribeStreamParam audioParam = new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_AUDIO, 0, 0);
        // A VMP stream is paired with mixed audio instead of the user's own audio.
        if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_VMP) {
            audioParam.setType(STREAM_TYPE.STREAM_TYPE_MIX_AUDIO);
        }
        // Dual video is forced to layer 0; every other type keeps the highest layer chosen above.
        if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO) {
            videoParam.setLayerIndex(0);
        } else {
            videoParam.setLayerIndex(streamParam.getLayerCount() == 0 ? 0 : streamParam.getLayerCount() - 1);
        }

        BaseApp.perform(() -> {

            Log.i(TAG, "订阅,userId:" + uId + ",videoParam:" + videoParam.toString());

            BaseApp.instance().kRtcClient.subscribeStream(uId, videoParam, remoteGLSurfaceView);
            // Dual video gets no audio subscription; other types subscribe to audio only while
            // mixed audio has not been opened through mixAudio.
            if (streamParam.getType() != STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO)
                if (!mixAudioisOpen)
                    BaseApp.instance().kRtcClient.subscribeStream(uId, audioParam, null);
        });

        // The view is returned before the deferred subscribe runs, so the caller can attach it at
        // once.
        return remoteGLSurfaceView;
    }

    /**
     * 主播端 取消发布音视频
     */
    public void unpublishStream() {
        Log.i(TAG, "主播端取消发布音视频");
        BaseApp.perform(() -> {

            // The flag is read inside the task, so only a publish that has already finished is
            // undone.
            if (mainVideoPublish) {
                BaseApp.instance().kRtcClient.unpublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0);
                BaseApp.instance().kRtcClient.unpublishStream(STREAM_TYPE.STREAM_TYPE_AUDIO, 0);

                mainVideoPublish = false;
            }

        });
    }


    /**
     * 取消订阅视频流
     */
    public void unsubscribeStream(String uid, StreamParam streamParam) {
        Log.i(TAG, "观众端取消订阅音视频");
        BaseApp.perform(()->{
            // The video stream is removed by the same type and media index used to subscribe it.
            BaseApp.instance().kRtcClient.unsubscribeStream(uid, streamParam.getType(), streamParam.getMediaIndex());
            // Audio is unsubscribed the same way it was chosen: mixed audio for VMP, none for dual
            // video, user audio otherwise.
            if (streamParam.getType() == STREAM_TYPE.STREAM_TYPE_VMP)
                BaseApp.instance().kRtcClient.unsubscribeStream(uid, STREAM_TYPE.STREAM_TYPE_MIX_AUDIO, 0);
            else if (streamParam.getType() != STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO)
                BaseApp.instance().kRtcClient.unsubscribeStream(uid, STREAM_TYPE.STREAM_TYPE_AUDIO, 0);
        });
    }



    /**
     * 暂停/恢复发布流
     */
    public void pausePublishStream(boolean on) {
        Log.i(TAG, "暂停/获取发布流，pauseOrResume:" + on);
        // Unlike publish and unpublish, this runs at once on the calling thread rather than in a
        // perform task.
        if (mainVideoPublish) {
            BaseApp.instance().kRtcClient.pausePublishStream(STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO, 0, on);
            BaseApp.instance().kRtcClient.pausePublishStream(STREAM_TYPE.STREAM_TYPE_AUDIO, 0, on);
        }else {
            ToastUtil.show("未有视频发布");
        }
    }


    public void mixAudio(boolean on) {
        Log.i(TAG, "开启/关闭混音" + on);
        if (on) {
            SubscribeStreamParam audioParam = new SubscribeStreamParam(STREAM_TYPE.STREAM_TYPE_MIX_AUDIO, 0, 0);
            BaseApp.instance().kRtcClient.subscribeStream("", audioParam, null);
        } else {
            BaseApp.instance().kRtcClient.unsubscribeStream("", STREAM_TYPE.STREAM_TYPE_MIX_AUDIO, 0);
        }
        // Recorded after the call, so only later prepareRemoteRtcVideo calls see the new state.
        mixAudioisOpen = on;

    }

}
