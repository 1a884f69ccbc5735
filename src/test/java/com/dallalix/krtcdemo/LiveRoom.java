/*
 * Shared fixtures for the live room tests. host() supplies devices and permissions, login() signs
 * the app's client in, and enter() presses a join button and builds the LiveActivity it starts.
 * The calls must come in that order, because enter needs the RoleActivity that login returns.
 * click and await let the tests drive the screen and wait for results handed back to the main
 * looper. Remote plays a second participant: it keeps every callback it gets as a text event and
 * keeps the stream parameters it was shown. tearDown ends each test's stay in the room so the next
 * test starts with no room, activities or pool work.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.krtcdemo.utils.AccessTokenUtil;
import com.dallalix.krtcdemo.utils.ActivityLifecycle;
import com.dallalix.krtcdemo.view.LiveActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.api.KRtcClient;
import com.dallalix.sdk.api.KRtcEngine;
import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.AudioLevelParam;
import com.dallalix.sdk.bean.AudioStatistics;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.JoinRoomParam;
import com.dallalix.sdk.bean.LoginParam;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.bean.VideoCodecParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.bean.VideoStatistics;
import com.dallalix.sdk.callback.KRtcCallback;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.stubs.StandInDevices;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The live room tests' common steps: a host with cameras and microphones, the app's user logged
 * in on RoleActivity and taken into LiveActivity through its buttons, and a remote participant
 * played by a second client of the SDK.
 */
final class LiveRoom {
    /**
     * Server address passed to every Login, for both the app's client and each Remote, so all
     * clients meet on the same server.
     */
    static final String SERVER = "conf.example.org";
    /**
     * User id of the app's user. The Remote's events name it as "publishes 9900000001 ...".
     */
    static final String HOST_ID = "9900000001";
    /** LiveActivity keys this user's tiles by its last 8 digits: 1234 (main), 100001234 (dual). */
    static final String REMOTE_ID = "9900001234";
    /**
     * Room that enter types into the room field and that each Remote joins, so both sides end up
     * in the same room.
     */
    static final String ROOM = "800100";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LiveRoom() {
    }

    /**
     * The host: cameras "0" (front) and "1" (back), mics 11 and 12, speakers 21 and 22, and the
     * permissions the app asks for granted.
     */
    static BaseApp host() throws InterruptedException {
        // Waits for the SDK to be ready before any device is registered. The returned app is what
        // grants the permissions and what host returns.
        BaseApp app = TestSupport.awaitSdk();
        StandInDevices.addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, 270);
        StandInDevices.addCamera("1", CameraCharacteristics.LENS_FACING_BACK, 90);
        StandInDevices.addMicrophone(11, AudioDeviceInfo.TYPE_BUILTIN_MIC, "mic");
        StandInDevices.addMicrophone(12, AudioDeviceInfo.TYPE_WIRED_HEADSET, "headset");
        StandInDevices.addSpeaker(21, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "speaker");
        StandInDevices.addSpeaker(22, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, "headphones");
        // With these granted, the app finds the permissions it requests already given when it
        // checks them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        return app;
    }

    /** The app's user logged in (as the login screen would) and on the role screen. */
    static RoleActivity login() throws Exception {
        // setup() takes RoleActivity through create, start and resume, so it is already shown and
        // registered as the current activity.
        RoleActivity role = Robolectric.buildActivity(RoleActivity.class).setup().get();
        // Signs in with the app's own client directly, skipping the login screen, using a token
        // built for HOST_ID.
        BaseApp.instance().kRtcClient.Login(new LoginParam(SERVER, HOST_ID, token(HOST_ID), "host"));
        // Runs the main looper so that the login callback reaches the app before enter presses any
        // button.
        idle();
        return role;
    }

    /** Types the room id, presses a join button and opens the LiveActivity RoleActivity starts. */
    static ActivityController<LiveActivity> enter(RoleActivity role, boolean broadcaster) {
        // The room id field must be filled before the click, because the join button reads it.
        role.mBinding.roleRoomId.setText(ROOM);
        click(role, role.getString(broadcaster ? R.string.join_as_broadcaster : R.string.join_as_audience));
        // A one-element array lets the lambda below keep the Intent it polled, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent from the shadow's queue, so each poll sees
        // only newly started activities. The loop ends on the first non-null one.
        await("LiveActivity started", () -> (started[0] = shadowOf(role).getNextStartedActivity()) != null);
        assertEquals(LiveActivity.class.getName(), started[0].getComponent().getClassName());
        // Builds LiveActivity from the captured Intent, so it gets the extras RoleActivity put
        // there, and returns the controller so tests can recreate or destroy it.
        return Robolectric.buildActivity(LiveActivity.class, started[0]).setup();
    }

    static String token(String userId) throws Exception {
        // Builds the access token for userId from the fixed app id and secret, with 3600 as its
        // lifetime argument. Both the app's user and each Remote log in with tokens made here.
        return new AccessTokenUtil("krtcdemo", "krtcdemo-secret").build(userId, 3600).toString();
    }

    /** Clicks the view showing text (a button of the layout, wired by android:onClick). */
    static void click(Activity activity, String text) {
        // Searches from the decor view, so any text-showing view in the window can be found, not
        // only children of the content layout.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("button " + text, view);
        view.performClick();
        // The click handler may post work to the main looper, so the looper is run before
        // returning.
        idle();
    }

    /**
     * Depth-first search, checking a view before its children and the children in order. It
     * returns the first match, so with duplicate texts the earliest view in the tree wins.
     */
    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too. A
        // view that is a TextView and also a ViewGroup is checked as text first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither this view nor any view below it shows the text. click then fails
        // with the button's name.
        return null;
    }

    /**
     * Runs all tasks now due on the main looper. Work posted from other threads is picked up only
     * by a later call, which is why await exists.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (work of BaseApp's pool and the SDK comes back). */
    static void await(String what, BooleanSupplier done) {
        try {
            // awaitMain returns false when it gives up. The failure message names what was
            // awaited, for example "timed out waiting for left".
            if (!SessionSupport.awaitMain(done)) {
                fail("timed out waiting for " + what);
            }
        } catch (InterruptedException e) {
            // Wraps the interruption as an AssertionError, so callers such as lambdas and plain
            // tests need not declare InterruptedException.
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the test's stay: what the last step handed to BaseApp's pool runs out, the user leaves
     * the room (no SDK message comes once the activities are gone) and the activities close.
     */
    static void tearDown() throws InterruptedException {
        // Lets the work the last step handed to the pool finish first, so it does not run against
        // a room that has already been left.
        TestSupport.awaitPoolIdle();
        // Leaves only while RoleActivity is still alive. The leave must happen before clearAll,
        // because no SDK message comes once the activities are gone.
        if (ActivityLifecycle.getActivity(RoleActivity.class) != null) {
            BaseApp.instance().kRtcClient.leaveRoom();
            idle();
        }
        ActivityLifecycle.instance().clearAll();
        // Waits a second time for pool work started by the leave or by closing the activities.
        TestSupport.awaitPoolIdle();
        // Clears the audio source set for recording, so the next test starts without it.
        ShadowAudioRecord.clearSource();
    }

    /** Another participant: a second client on the same in-process server, recording what it sees. */
    static final class Remote extends KRtcCallback {
        /**
         * A client separate from the app's BaseApp client, so it takes part in the room as a
         * distinct user.
         */
        final KRtcClient client = KRtcEngine.createRtcInstance();
        /**
         * Callbacks may be delivered off the test thread, so both collections are concurrent and
         * the test can read them while callbacks add to them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /** The streams others published, by "userId type". */
        final Map<String, StreamParam> seen = new ConcurrentHashMap<>();

        /**
         * init must come before Login and JoinRoom so that this object receives their callbacks.
         * The joins are only requested here, and their results arrive later as "login" and "join"
         * events.
         */
        Remote(String userId) throws Exception {
            client.init(this);
            client.Login(new LoginParam(SERVER, userId, token(userId), "remote"));
            client.JoinRoom(new JoinRoomParam(ROOM, 0));
        }

        /**
         * Compares the whole string, so the event must be spelled exactly as a callback below
         * writes it.
         */
        boolean saw(String event) {
            return events.contains(event);
        }

        @Override public void onLogin(int result, String userId) { events.add("login " + result); }
        @Override public void onJoinRoom(int result, String roomId) { events.add("join " + result); }
        @Override public void onLeaveRoom(int result) { events.add("leave " + result); }
        @Override public void onPublishStream(int type, int index, int result) { events.add("published " + type + " " + result); }
        @Override public void onUnpublishStream(int type, int index, int result) { events.add("unpublished " + type + " " + result); }
        @Override public void onRemoteUserJoinRoom(String userId, String nickName) { events.add("joined " + userId); }
        /**
         * Recorded as "left <userId>", the form the tests wait for after the app's user leaves or
         * is removed.
         */
        @Override public void onRemoteUserLeaveRoom(String userId) { events.add("left " + userId); }
        @Override public void onRemoteUserPublishStream(String userId, StreamParam param) {
            // A later publish of the same user and type replaces the stored parameter under the
            // same key.
            seen.put(userId + " " + param.getType(), param);
            events.add("publishes " + userId + " " + param.getType());
        }
        @Override public void onRemoteUserUnpublishStream(String userId, int type, int index) {
            // Only an int type arrives here, so it is turned into the STREAM_TYPE name. The event
            // then reads the same way as the publish event above.
            events.add("unpublishes " + userId + " " + STREAM_TYPE.toStreamType(type));
        }
        /**
         * The remaining callbacks are left empty: the tests never check them.
         */
        @Override public void onLogout(int result) { }
        @Override public void onError(int error, String desc) { }
        @Override public void onRelease(int result) { }
        @Override public void onWarning(int warning, String desc) { }
        @Override public void onSubscribeStream(String userId, int type, int index, int result) { }
        @Override public void onUnsubscribeStream(String userId, int type, int index, int result) { }
        @Override public void onPausePublishStream(int type, int index, boolean pause, int result) { }
        @Override public void onPauseSubscribeStream(String userId, int type, int index, boolean pause, int result) { }
        @Override public void onRemoteVideoData(String userId, int type, int index, EncodedVideoData data) { }
        @Override public void onRemoteVideoFrame(String userId, int type, int index, VideoFrameData frame) { }
        @Override public void onLocalAudioFrame(AudioFrameData frame) { }
        @Override public void onRemoteMixedAudioFrame(AudioFrameData frame) { }
        @Override public void onRemoteAudioFrame(String userId, int type, AudioFrameData frame) { }
        @Override public void onSnapshotVideo(Bitmap bitmap, int result) { }
        @Override public void onAudioLevelIndication(AudioLevelParam level, int count) { }
        @Override public void onLocalAudioStatistics(AudioStatistics statistics) { }
        @Override public void onRemoteAudioStatistics(String userId, int type, AudioStatistics statistics) { }
        @Override public void onLocalVideoStatistics(int type, int layer, VideoStatistics statistics) { }
        @Override public void onRemoteVideoStatistics(String userId, int type, int layer, VideoStatistics statistics) { }
        @Override public void onLocalStatistics(Statistics statistics) { }
        @Override public void onInviteTerminalError(String number) { }
        @Override public void onTermStatusListNtf(String list) { }
        @Override public void onAudioControlRecordMute(boolean mute) { }
        @Override public void onAudioControlPlayoutMute(boolean mute) { }
        @Override public void onConfInfo(String info) { }
        @Override public void onSimpleConfInfo(String info) { }
        @Override public void onApplySpeakerInd(String userId) { }
        @Override public void onApplySpeakerRsp(String result) { }
        @Override public void onSpecSpeakerInd(String userId) { }
        @Override public void onSpecSpeakerRsp(String result) { }
        @Override public void onIncomingCall(String roomId, String roomName) { }
        @Override public void onCancelCall(String roomId, String roomName) { }
        @Override public void onReplyCall(boolean accept, String roomId, String roomName, int result) { }
        @Override public void onDelayConfTime(String data) { }
        @Override public void onConfPasswordReq() { }
        @Override public void onConfWilled(String userId) { }
        @Override public void onMakeTerMuteCmd(String list) { }
        @Override public void onRequestKeyFrame(String userId, int type, int index, int result) { }
        @Override public void onUpdateStreamLayer(String userId, int type, int index, int layer, int result) { }
        @Override public void onRecommendEncodingParam(int type, int index, int layer, VideoCodecParam param) { }
        @Override public void onUnpublishStreamNotify(int type, int index) { }
    }
}
