/*
 * Carries results and events from the RTC layer onto the main thread and hands each one to
 * whichever screen is in front. Callers take the single instance from get() and use a send
 * overload; every overload ends in obtainMessage plus sendToTarget on the main looper.
 * handleMessage then switches on the message code, checks the activity from
 * ActivityLifecycle.getCurrent() against the screen that handles that code, and calls it with the
 * payload decoded from arg1 and obj. A message that arrives while another activity, or none, is
 * current is only logged.
 */
package com.dallalix.krtcdemo.core.callback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dallalix.krtcdemo.model.PublisherBaseModel;
import com.dallalix.krtcdemo.utils.ActivityLifecycle;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.MainActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.constant.STREAM_TYPE;

public class AppMsgHandler extends Handler {

    /**
     * Tag for the log line that handleMessage writes for every message it receives.
     */
    public final static String TAG = "KRtcDemo-" + AppMsgHandler.class.getSimpleName();
    /**
     * Codes for msg.what. Each needs a distinct value because handleMessage switches on it, and
     * for every failure code the handler passes arg1 to the screen as the error code.
     */
    public final static int LOGIN_APS_SUCCESS = 0;
    public final static int LOGIN_APS_FAIL = 1;

    public final static int JOINROOM_SUCCESS = 2;
    public final static int JOINROOM_FAIL = 3;

    public final static int LEAVEROOM_FAIL = 4;
    public final static int LOGINOUT_FAIL = 5;

    /**
     * The publish event carries a PublisherBaseModel in obj; the unpublish event carries the user
     * id in obj and a STREAM_TYPE ordinal in arg1.
     */
    public final static int REMOTE_USER_PUBLISH_STREAM = 6;
    public final static int REMOTE_USER_UNPUBLISH_STREAM = 7;

    public final static int PUBLISH_STREAM_SUCCESS = 8;
    public final static int PUBLISH_STREAM_FAIL = 9;

    public final static int SUBSCRIBE_STREAM_SUCCESS = 10;
    public final static int SUBSCRIBE_STREAM_FAIL = 11;

    /**
     * obj must hold a Statistics instance, since handleMessage casts it without a check.
     */
    public final static int RECEIVE_STATISTICS = 12;

    public final static int UNPUBLISH_STREAM_SUCCESS = 13;
    public final static int UNPUBLISH_STREAM_FAIL = 14;

    public final static int UNSUBSCRIBE_STREAM_SUCCESS = 15;
    public final static int UNSUBSCRIBE_STREAM_FAIL = 16;

    public final static int PAUSE_PUBLISH_STREAM_SUCCESS = 17;
    public final static int PAUSE_PUBLISH_STREAM_FAIL = 18;

    public final static int PAUSE_SUBSCRIBE_STREAM_SUCCESS = 19;
    public final static int PAUSE_SUBSCRIBE_STREAM_FAIL = 20;
    // 离开会议室成功
    public final static int LEAVEROOM_SUCCESS = 21;
    // 呼叫来了
    public final static int INCOMING_CALL = 22;
    // 取消呼叫
    public final static int CANCEL_CALL = 23;
    public final static int REPLY_CALL_SUCCESS = 24;
    public final static int REPLY_CALL_FAIL = 25;

    public final static int UPDATE_STREAM_LAYER_SUCCESS = 26;
    public final static int UPDATE_STREAM_LAYER_FAIL = 27;

    /**
     * Uses the same PublisherBaseModel payload as REMOTE_USER_PUBLISH_STREAM, but only its stream
     * parameters are passed on.
     */
    public final static int REMOTE_USER_PUBLISH_VMP_STREAM = 28;

    /**
     * Holder-class idiom: INSTANCE is created when get() first touches Inner, and class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class Inner {
        private final static AppMsgHandler INSTANCE = new AppMsgHandler();
    }

    /**
     * Binding to the main looper makes handleMessage run on the UI thread whatever thread called
     * send, which the activity callbacks rely on.
     */
    private AppMsgHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        Log.d(TAG, "handleMessage: " + msg.toString());
        super.handleMessage(msg);
        // Resolved again for each message, so the event goes to the activity current at delivery
        // time, not the one current when send was called.
        Activity currentActivity = ActivityLifecycle.getCurrent();
        switch (msg.what) {
            case LOGIN_APS_SUCCESS:
                if (currentActivity instanceof MainActivity)
                    ((MainActivity) currentActivity).onLoginSuccess();
                break;
            case LOGIN_APS_FAIL:
                if (currentActivity instanceof MainActivity)
                    ((MainActivity) currentActivity).onLoginFailed(msg.arg1);
                break;
            case JOINROOM_SUCCESS:
                if (currentActivity instanceof RoleActivity)
                    ((RoleActivity) currentActivity).gotoLiveActivity();
                break;
            case JOINROOM_FAIL:
                if (currentActivity instanceof RoleActivity)
                    ((RoleActivity) currentActivity).joinRoomFailed(msg.arg1);
                break;
            case LEAVEROOM_FAIL:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity) currentActivity).exceptionleaveRoom(msg.arg1);
                break;
            case LOGINOUT_FAIL:
                if (currentActivity instanceof MainActivity)
                    ((MainActivity) currentActivity).onLoginOutFailed(msg.arg1);
                break;
            case REMOTE_USER_PUBLISH_STREAM:
                if (currentActivity instanceof LiveActivity) {
                    PublisherBaseModel model = (PublisherBaseModel) msg.obj;
                    ((LiveActivity) currentActivity).addRemoteUserPublishStream(model.getUserId(), model.getStreamParam());
                }
                break;
            case REMOTE_USER_UNPUBLISH_STREAM:
                if (currentActivity instanceof LiveActivity) {
                  // arg1 is compared with STREAM_TYPE ordinals, so the sender must pass ordinal();
                  // a value matching neither main nor dual video triggers no call. String.valueOf
                  // turns obj into the user id string.
                  if (msg.arg1 == STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO.ordinal()){
                      ((LiveActivity) currentActivity).deleteRemoteUserPublishMainStream(String.valueOf(msg.obj));
                  }
                    if (msg.arg1 == STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO.ordinal()){
                        ((LiveActivity) currentActivity).deleteRemoteUserPublishDualStream(String.valueOf(msg.obj));
                    }
                }
                break;
            case PUBLISH_STREAM_SUCCESS:
                    if (currentActivity instanceof LiveActivity) {
                        ((LiveActivity) currentActivity).publisherSuccess();
                    }
                break;
            case PUBLISH_STREAM_FAIL:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).publisherFail(msg.arg1);
                break;
            case SUBSCRIBE_STREAM_SUCCESS:
                // obj carries the user id and arg1 a stream type number, which
                // STREAM_TYPE.toStreamType converts back to the enum.
                if (currentActivity instanceof LiveActivity) {
                    ((LiveActivity) currentActivity).addRemoteVideoView(String.valueOf(msg.obj), STREAM_TYPE.toStreamType(msg.arg1));
                }
                break;
            case SUBSCRIBE_STREAM_FAIL:
                if (currentActivity instanceof LiveActivity) {
                    ((LiveActivity) currentActivity).subscribeFail(msg.arg1);
                }
                break;
            case RECEIVE_STATISTICS:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).updataStatistics((Statistics) msg.obj);
                break;
            case UNPUBLISH_STREAM_FAIL:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).onUnPublishStream(false,msg.arg1);
                break;
            // Success cases pass 0 in the error-code position.
            case UNPUBLISH_STREAM_SUCCESS:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).onUnPublishStream(true,0);
                break;
            case UNSUBSCRIBE_STREAM_FAIL:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).onUnSubscribeStream(false,msg.arg1);
                break;
            case UNSUBSCRIBE_STREAM_SUCCESS:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).onUnSubscribeStream(true,0);
                break;
            case  PAUSE_PUBLISH_STREAM_FAIL:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).onPausePublishStream(false,false,msg.arg1);
                break;
            case PAUSE_PUBLISH_STREAM_SUCCESS:
                // arg1 selects the second flag: 1 passes true, 0 passes false, and any other value
                // calls nothing; e.g. arg1 1 gives onPausePublishStream(true, true, 0).
                if (currentActivity instanceof LiveActivity){
                    if (msg.arg1 == 1){
                        ((LiveActivity)currentActivity).onPausePublishStream(true,true,0);
                    }
                    if (msg.arg1 == 0){
                        ((LiveActivity)currentActivity).onPausePublishStream(true,false,0);
                    }
                }
                break;
            case PAUSE_SUBSCRIBE_STREAM_FAIL:
                if (currentActivity instanceof LiveActivity)
                    ((LiveActivity)currentActivity).onPauseSubscribeStream(false,false,msg.arg1);
                break;
            case PAUSE_SUBSCRIBE_STREAM_SUCCESS:
                // Maps arg1 the same way as the publish pause case: 1 gives true, 0 gives false,
                // other values are ignored.
                if (currentActivity instanceof LiveActivity){
                    if (msg.arg1 == 1){
                        ((LiveActivity)currentActivity).onPauseSubscribeStream(true,true,0);
                    }
                    if (msg.arg1 == 0){
                        ((LiveActivity)currentActivity).onPauseSubscribeStream(true,false,0);
                    }
                }
                break;
            case LEAVEROOM_SUCCESS:
                    if (currentActivity instanceof  LiveActivity)
                        ((LiveActivity)currentActivity).leaveRoomSuccess();
                break;
            case INCOMING_CALL:
                if (currentActivity instanceof  RoleActivity){
                    // obj must be a Bundle with the keys roomId and roomName; a missing key hands
                    // null to showIncomingDialog.
                    Bundle bundle = (Bundle) msg.obj;
                    String roomId = bundle.getString("roomId");
                    String confName = bundle.getString("roomName");
                    ((RoleActivity) currentActivity).showIncomingDialog(roomId,confName);
                }
                break;
            case CANCEL_CALL:
                if (currentActivity instanceof  RoleActivity)
                    ((RoleActivity)currentActivity).cancelInComingDialog();
                break;
            case REPLY_CALL_FAIL:
                if (currentActivity instanceof  RoleActivity)
                    ((RoleActivity)currentActivity).replyCallFailed(msg.arg1);
                break;
            case REPLY_CALL_SUCCESS:
                if (currentActivity instanceof  RoleActivity)
                    ((RoleActivity)currentActivity).replyCallSuccess();
                break;
            case UPDATE_STREAM_LAYER_SUCCESS:

                if (currentActivity instanceof  LiveActivity){
                    ((LiveActivity)currentActivity).updateStreamLayerSuccess();
                }

                break;

            case UPDATE_STREAM_LAYER_FAIL:

                if (currentActivity instanceof  LiveActivity){
                    ((LiveActivity)currentActivity).updateStreamLayerFail(msg.arg1);
                }

                break;

            case REMOTE_USER_PUBLISH_VMP_STREAM:

                // Only getStreamParam from the model reaches publishVPMStream; the user id is not
                // passed.
                if (currentActivity instanceof  LiveActivity){
                    PublisherBaseModel model = (PublisherBaseModel) msg.obj;
                    ((LiveActivity)currentActivity).publishVPMStream(model.getStreamParam());
                }

                break;

        }
    }

    /**
     * The shorter overloads fill missing arguments with 0 and null and forward to the
     * four-argument form.
     */
    public void send(int what) {
        send(what, 0, 0, null);
    }

    public void send(int what, int arg1) {
        send(what, arg1, 0, null);
    }

    public void send(int what, Object obj) {
        send(what, 0, 0, obj);
    }

    public void send(int what, int arg1, Object obj) {
        send(what, arg1, 0, obj);
    }

    public void send(int what, int arg1, int arg2) {
        send(what, arg1, arg2, null);
    }

    /**
     * obtainMessage takes a pooled Message with this handler as target, and sendToTarget queues it
     * on the main looper, so delivery is asynchronous even when send is called on the main thread.
     */
    public void send(int what, int arg1, int arg2, Object obj) {
        Message msg = obtainMessage(what, arg1, arg2, obj);
        msg.sendToTarget();
    }

    /**
     * Returns the one shared instance held by Inner.
     */
    public static AppMsgHandler get() {
        return Inner.INSTANCE;
    }
}
