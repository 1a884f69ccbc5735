/*
 * Wraps one KRtcClient per test member: the constructor creates it through KRtcEngine and
 * registers the Peer itself as its callback, so each callback method below records its name and
 * arguments into calls. login and join issue a request and then read the matching callback from
 * calls, so that callback must have been recorded before the request returns. await and awaitAll
 * poll calls for callbacks that come later on another thread. last, all and text turn the recorded
 * calls into the values and space-joined strings the tests assert on, and userId keeps the id the
 * server reported on the last successful login.
 */
package com.dallalix.sdk;

import android.graphics.Bitmap;

import com.dallalix.krtcdemo.utils.AccessTokenUtil;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A conference member in a test: its own client made through KRtcEngine, whose KRtcCallback
 * records each call it gets ({name, arguments...}, in order). Peers in one room see each other
 * through the stand-in's in-process server. Needs the engine set up (TestSupport.awaitSdk()).
 */
public class Peer extends KRtcCallback {
    /** An app of the stand-in's settings file (krtc-standin-apps.properties). */
    public static final String APP_ID = "krtcdemo";
    /**
     * The secret that valid tokens are signed with; tests sign with other secrets to get tokens
     * the server refuses.
     */
    public static final String SECRET = "krtcdemo-secret";
    /**
     * Server address passed in each LoginParam that login builds.
     */
    public static final String SERVER = "conference.test";

    public final KRtcClient client = KRtcEngine.createRtcInstance();
    /**
     * Each entry is {callback name, arguments...}; copy-on-write lets callbacks on other threads
     * add while a test iterates.
     */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * Set by each login: the id that onLogin reported on success, null after a failure.
     */
    public String userId;

    public Peer() {
        client.init(this);
    }

    /** A token of APP_ID signed with secret for userId, as the app builds it, valid expire seconds. */
    public static String token(String secret, String userId, int expire) {
        try {
            // Any exception while building the token becomes an AssertionError, so the test fails
            // at that point instead of having to declare a checked exception; an expire of -1
            // gives an already expired token.
            return new AccessTokenUtil(APP_ID, secret).build(userId, expire).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in (an empty userId: anonymously); onLogin's result. */
    public int login(String userId) {
        return login(userId, token(SECRET, userId, 3600));
    }

    public int login(String userId, String token) {
        // The nickname is userId + "-nick", which RoomTest expects in onRemoteUserJoinRoom, for
        // example "bob bob-nick".
        client.Login(new LoginParam(SERVER, userId, token, userId + "-nick"));
        // Reads the most recent onLogin, so a repeat login on the same Peer reads its own answer
        // only if onLogin came before Login returned.
        Object[] call = last("onLogin");
        // On success the id comes from the callback, not the argument, which is how an anonymous
        // login (empty userId) learns its assigned id.
        this.userId = (int) call[1] == 0 ? (String) call[2] : null;
        return (int) call[1];
    }

    /** onJoinRoom's result. */
    public int join(String roomId) {
        client.JoinRoom(new JoinRoomParam(roomId, 0));
        // The result is the second element, the error code, of the latest onJoinRoom.
        return (int) last("onJoinRoom")[1];
    }

    public static Peer inRoom(String userId, String roomId) {
        Peer peer = new Peer();
        // Short-circuit: join is only tried after a successful login.
        if (peer.login(userId) != 0 || peer.join(roomId) != 0) {
            throw new AssertionError(userId + " not in " + roomId);
        }
        return peer;
    }

    /** The last call named name; null when none came. */
    public Object[] last(String name) {
        Object[] found = null;
        for (Object[] call : calls) {
            // Keeps overwriting found, so the last matching call wins; a name that never came
            // leaves null.
            found = call[0].equals(name) ? call : found;
        }
        return found;
    }

    /** The arguments of each call named name, as text joined by spaces. */
    public List<String> all(String name) {
        List<String> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                StringBuilder text = new StringBuilder();
                for (int i = 1; i < call.length; i++) {
                    // Joins from index 1 on, skipping the name; for example {"onPublishStream", 2,
                    // 0, 0} gives "2 0 0", and a null argument prints as "null".
                    text.append(i > 1 ? " " : "").append(call[i]);
                }
                found.add(text.toString());
            }
        }
        return found;
    }

    /** The last of all(name); null when none came. */
    public String text(String name) {
        List<String> found = all(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Waits up to 5 s for a call named name (timed calls come on the stand-in's thread). */
    public Object[] await(String name) throws InterruptedException {
        awaitAll(name, 1);
        // Returns null if the call never came in time.
        return last(name);
    }

    /** Waits up to 5 s for count calls named name; all(name). */
    public List<String> awaitAll(String name, int count) throws InterruptedException {
        // Up to 500 checks, 10 ms apart, about 5 s; the list is returned even when fewer than
        // count calls came, leaving the check to the caller.
        for (int i = 0; i < 500 && all(name).size() < count; i++) {
            Thread.sleep(10);
        }
        return all(name);
    }

    /** Records the KRtcCallback method that calls this, with its arguments. */
    private void add(Object... arguments) {
        Object[] call = new Object[arguments.length + 1];
        // Stack frame 0 is getStackTrace itself, 1 is add and 2 is the callback method that called
        // add, so add must be called directly from a callback method; calling it through another
        // helper would record the helper's name. Example: onLogin(0, "alice") records {"onLogin",
        // 0, "alice"}.
        call[0] = Thread.currentThread().getStackTrace()[2].getMethodName();
        System.arraycopy(arguments, 0, call, 1, arguments.length);
        calls.add(call);
    }

    /**
     * Each override passes its parameters in declaration order, which fixes the order in all()
     * text; for example onSubscribeStream gives "user type index error".
     */
    public void onLogin(int e, String u) { add(e, u); }
    public void onLogout(int e) { add(e); }
    public void onError(int e, String d) { add(e, d); }
    public void onRelease(int e) { add(e); }
    public void onWarning(int w, String d) { add(w, d); }
    public void onJoinRoom(int e, String r) { add(e, r); }
    public void onLeaveRoom(int e) { add(e); }
    public void onSubscribeStream(String u, int t, int i, int e) { add(u, t, i, e); }
    public void onUnsubscribeStream(String u, int t, int i, int e) { add(u, t, i, e); }
    public void onPublishStream(int t, int i, int e) { add(t, i, e); }
    public void onUnpublishStream(int t, int i, int e) { add(t, i, e); }
    public void onPausePublishStream(int t, int i, boolean p, int e) { add(t, i, p, e); }
    public void onPauseSubscribeStream(String u, int t, int i, boolean p, int e) { add(u, t, i, p, e); }
    public void onRemoteUserJoinRoom(String u, String n) { add(u, n); }
    public void onRemoteUserLeaveRoom(String u) { add(u); }
    public void onRemoteUserPublishStream(String u, StreamParam p) { add(u, p); }
    public void onRemoteUserUnpublishStream(String u, int t, int i) { add(u, t, i); }
    public void onRemoteVideoData(String u, int t, int i, EncodedVideoData d) { add(u, t, i, d); }
    public void onRemoteVideoFrame(String u, int t, int i, VideoFrameData f) { add(u, t, i, f); }
    public void onLocalAudioFrame(AudioFrameData f) { add(f); }
    public void onRemoteMixedAudioFrame(AudioFrameData f) { add(f); }
    public void onRemoteAudioFrame(String u, int t, AudioFrameData f) { add(u, t, f); }
    public void onSnapshotVideo(Bitmap b, int e) { add(b, e); }
    public void onAudioLevelIndication(AudioLevelParam l, int n) { add(l, n); }
    public void onLocalAudioStatistics(AudioStatistics s) { add(s); }
    public void onRemoteAudioStatistics(String u, int t, AudioStatistics s) { add(u, t, s); }
    public void onLocalVideoStatistics(int t, int i, VideoStatistics s) { add(t, i, s); }
    public void onRemoteVideoStatistics(String u, int t, int i, VideoStatistics s) { add(u, t, i, s); }
    public void onLocalStatistics(Statistics s) { add(s); }
    public void onInviteTerminalError(String n) { add(n); }
    public void onTermStatusListNtf(String l) { add(l); }
    public void onAudioControlRecordMute(boolean m) { add(m); }
    public void onAudioControlPlayoutMute(boolean m) { add(m); }
    public void onConfInfo(String i) { add(i); }
    public void onSimpleConfInfo(String i) { add(i); }
    public void onApplySpeakerInd(String u) { add(u); }
    public void onApplySpeakerRsp(String e) { add(e); }
    public void onSpecSpeakerInd(String u) { add(u); }
    public void onSpecSpeakerRsp(String e) { add(e); }
    public void onIncomingCall(String r, String n) { add(r, n); }
    public void onCancelCall(String r, String n) { add(r, n); }
    public void onReplyCall(boolean a, String r, String n, int e) { add(a, r, n, e); }
    public void onDelayConfTime(String e) { add(e); }
    public void onConfPasswordReq() { add(); }
    public void onConfWilled(String u) { add(u); }
    public void onMakeTerMuteCmd(String l) { add(l); }
    public void onRequestKeyFrame(String u, int t, int i, int e) { add(u, t, i, e); }
    public void onUpdateStreamLayer(String u, int t, int i, int l, int e) { add(u, t, i, l, e); }
    public void onRecommendEncodingParam(int t, int i, int l, VideoCodecParam p) { add(t, i, l, p); }
    public void onUnpublishStreamNotify(int t, int i) { add(t, i); }
}
