/*
 * Each engine entry point looks up its client by handle while holding one shared lock, changes the
 * client and room state, and collects the resulting KRtcCallback calls in a list through post.
 * dispatch then runs those calls in order once the lock is released, and a client with no callback
 * set gets none. Tasks on a client's own thread check that the thread they were scheduled on is
 * still the client's current one, so work left over from an earlier stay in a room does nothing.
 */
package com.dallalix.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.AudioLevelParam;
import com.dallalix.sdk.bean.AudioStatistics;
import com.dallalix.sdk.bean.EncodedVideoData;
import com.dallalix.sdk.bean.MainVideoStreamParam;
import com.dallalix.sdk.bean.Statistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.bean.VideoStatistics;
import com.dallalix.sdk.callback.KRtcCallback;
import com.dallalix.sdk.constant.KRTC_LOG_LEVEL;
import com.dallalix.sdk.constant.RESOLUTION;
import com.dallalix.sdk.constant.SDK_ERROR_NO;
import com.dallalix.sdk.constant.STREAM_TYPE;
import com.dallalix.sdk.constant.VIDEO_TYPE;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the conference server that krtcsdk connects to: one in-process server shared by
 * every client handle in the JVM, so two clients made with KRtcEngine.createRtcInstance() see each
 * other (that is how a test or a run makes a remote participant).
 *
 * The server knows the app id / secret pairs of the settings file {@value #SETTINGS} (keys
 * "app.&lt;appId&gt;", values the secrets) on the class path. The public static methods are the
 * platform's side, for runs and tests: incoming calls, removing a user, dissolving a room, and the
 * room's composed picture.
 *
 * Callbacks go to the KRtcCallback each client gave to init: on the calling thread, or on the
 * client's stand-in thread for the streams already in a room it joins (CONNECT_MS after the join
 * reply), the once-a-second statistics and the audio levels. That thread
 * lives while the client is in a room and is stopped on leave, logout, destroy and release.
 */
public final class StandInServer {
    private static final String TAG = "KRtcSdk-StandIn";
    static final String MODULE = "KRtcClient";

    /** The settings file of app id / secret pairs, a resource on the class path. */
    public static final String SETTINGS = "krtc-standin-apps.properties";

    private static final StandInServer INSTANCE = new StandInServer();

    private static final int MAIN = STREAM_TYPE.STREAM_TYPE_MAIN_VIDEO.ordinal();
    private static final int DUAL = STREAM_TYPE.STREAM_TYPE_DUAL_VIDEO.ordinal();
    private static final int AUDIO = STREAM_TYPE.STREAM_TYPE_AUDIO.ordinal();
    private static final int VMP = STREAM_TYPE.STREAM_TYPE_VMP.ordinal();
    private static final int MIX_AUDIO = STREAM_TYPE.STREAM_TYPE_MIX_AUDIO.ordinal();

    /**
     * A joiner's media connection is up this long after its join reply; only then is it told of
     * the streams already in the room (long enough for the app's live room screen to be up).
     */
    public static final long CONNECT_MS = 1000;

    /** A room: its members by user id and, while the platform composes it, its composed picture. */
    static final class Room {
        final String id;
        String name;
        final Map<String, StandInClient> members = new LinkedHashMap<>();
        StreamParam composed;

        Room(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Object lock = new Object();
    private final Map<Long, StandInClient> clients = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private long nextHandle = 1;
    private long nextAnonymousId = 10000001L;
    private Map<String, String> apps;

    private StandInServer() {
    }

    static StandInServer get() {
        return INSTANCE;
    }

    //===============================================
    // the platform's side (server control)
    //===============================================

    /**
     * Calls a logged-in user into a room (made if new, and given roomName): the user gets
     * onIncomingCall(roomId, roomName) and answers with replyCall. False when the user is not
     * logged in.
     */
    public static boolean placeCall(String userId, String roomId, String roomName) {
        return INSTANCE.call(userId, roomId, roomName);
    }

    /**
     * Withdraws the call waiting for a user: onCancelCall(roomId, roomName). False when none waits.
     */
    public static boolean cancelCall(String userId) {
        return INSTANCE.uncall(userId);
    }

    /**
     * Removes a user from its room: the user gets onLeaveRoom(1), the others see its streams
     * unpublished and the user leave. False when the user is in no room.
     */
    public static boolean removeUser(String userId) {
        return INSTANCE.remove(userId);
    }

    /**
     * Ends a room: every member gets onLeaveRoom(2), and the room and its composed picture are
     * gone. False for an unknown room.
     */
    public static boolean dissolveRoom(String roomId) {
        return INSTANCE.dissolve(roomId);
    }

    /**
     * Starts the composed picture of a room (made if new): a STREAM_TYPE_VMP stream, index 0, one
     * layer, published with an empty user id; connected members get
     * onRemoteUserPublishStream("", param), and later joiners once connected. False when it is
     * already on.
     */
    public static boolean startComposedPicture(String roomId, int width, int height, int maxFps, int maxBitrate) {
        return INSTANCE.startComposed(roomId, width, height, maxFps, maxBitrate);
    }

    /**
     * Stops the composed picture: its subscriptions end and connected members get
     * onRemoteUserUnpublishStream("", STREAM_TYPE_VMP, 0). False when it is not on.
     */
    public static boolean stopComposedPicture(String roomId) {
        return INSTANCE.stopComposed(roomId);
    }

    //===============================================
    // engine: handles
    //===============================================

    long createClient() {
        synchronized (lock) {
            long handle = nextHandle++;
            clients.put(handle, new StandInClient(handle));
            return handle;
        }
    }

    int destroyClient(long handle) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.remove(handle);
            if (c == null) {
                return -1;
            }
            drop(c, out);
        }
        dispatch(out);
        return 0;
    }

    /**
     * Engine release: every live client leaves, is logged out and gets onRelease(0); its handle
     * becomes unknown.
     */
    void releaseAll() {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            for (StandInClient c : new ArrayList<>(clients.values())) {
                drop(c, out);
                post(out, c, cb -> cb.onRelease(0));
            }
            clients.clear();
            rooms.clear();
        }
        dispatch(out);
    }

    /**
     * Back to a fresh server, without callbacks: stops every client thread and forgets all state.
     */
    void reset() {
        synchronized (lock) {
            for (StandInClient c : clients.values()) {
                stopTimer(c);
            }
            clients.clear();
            rooms.clear();
            nextHandle = 1;
            nextAnonymousId = 10000001L;
        }
    }

    //===============================================
    // session
    //===============================================

    int init(long handle, KRtcCallback callback) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || callback == null) {
                return -1;
            }
            c.callback = callback;
            return 0;
        }
    }

    void login(long handle, String serverAddr, String userId, String token, String nickName) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String id = userId == null ? "" : userId;
            String appId = null;
            int result;
            if (isEmpty(serverAddr) || isEmpty(token)) {
                result = -1;
            } else if ((appId = verifyToken(token, id)) == null) {
                result = -4;
            } else if (c.loggedIn || (!id.isEmpty() && loggedIn(id) != null)) {
                result = -2;
            } else {
                if (id.isEmpty()) {
                    id = anonymousId();
                }
                c.loggedIn = true;
                c.userId = id;
                c.nickName = nickName;
                c.appId = appId;
                result = 0;
            }
            log(result, "Login " + id + " (" + nickName + ") at " + serverAddr + ": " + result);
            String loginId = id;
            post(out, c, cb -> cb.onLogin(result, loginId));
        }
        dispatch(out);
    }

    void logout(long handle) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            int result = c.loggedIn ? 0 : -1;
            log(result, "Logout " + c.userId + ": " + result);
            if (c.loggedIn) {
                drop(c, out);
            }
            post(out, c, cb -> cb.onLogout(result));
        }
        dispatch(out);
    }

    int renewToken(long handle, String token) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || !c.loggedIn || isEmpty(token)) {
                return -1;
            }
            String appId = verifyToken(token, c.userId);
            int result = appId != null && appId.equals(c.appId) ? 0 : -4;
            log(result, "renewToken " + c.userId + ": " + result);
            return result;
        }
    }

    /**
     * The token's app id when the token is `1:appId:nonce:expiredTime:base64(HMAC-SHA256(appId +
     * userId + nonce + expiredTime, secret))` for a known app, signed for userId and not expired;
     * else null.
     */
    private String verifyToken(String token, String userId) {
        String[] parts = token.split(":", -1);
        if (parts.length != 5 || !"1".equals(parts[0])) {
            return null;
        }
        String appId = parts[1];
        String secret = apps().get(appId);
        if (secret == null || secret.isEmpty()) {
            return null;
        }
        try {
            if (Long.parseLong(parts[3]) <= System.currentTimeMillis() / 1000) {
                return null;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((appId + userId + parts[2] + parts[3]).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(parts[4])) ? appId : null;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    private Map<String, String> apps() {
        if (apps == null) {
            Map<String, String> known = new HashMap<>();
            Properties settings = new Properties();
            try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(SETTINGS)) {
                if (in != null) {
                    settings.load(in);
                } else {
                    Log.w(TAG, "settings file " + SETTINGS + " not on the class path: no app is known");
                }
            } catch (IOException e) {
                Log.w(TAG, "settings file " + SETTINGS + " not readable", e);
            }
            for (String key : settings.stringPropertyNames()) {
                if (key.startsWith("app.")) {
                    known.put(key.substring("app.".length()), settings.getProperty(key).trim());
                }
            }
            apps = known;
        }
        return apps;
    }

    private String anonymousId() {
        String id;
        do {
            id = String.valueOf(nextAnonymousId++);
        } while (loggedIn(id) != null);
        return id;
    }

    private StandInClient loggedIn(String userId) {
        for (StandInClient c : clients.values()) {
            if (c.loggedIn && userId.equals(c.userId)) {
                return c;
            }
        }
        return null;
    }

    //===============================================
    // rooms
    //===============================================

    void joinRoom(long handle, String roomId) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            int result;
            if (isEmpty(roomId)) {
                result = -1;
            } else if (!c.loggedIn) {
                result = -3;
            } else if (c.room != null) {
                result = -2;
            } else {
                result = 0;
            }
            log(result, "JoinRoom " + c.userId + " to " + roomId + ": " + result);
            post(out, c, cb -> cb.onJoinRoom(result, roomId));
            if (result == 0) {
                enter(c, room(roomId, roomId), out);
            }
        }
        dispatch(out);
    }

    void leaveRoom(long handle) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            log(0, "leaveRoom " + c.userId + (c.room == null ? " (in no room)" : " from " + c.room.id));
            if (c.room != null) {
                leave(c, out);
            }
            post(out, c, cb -> cb.onLeaveRoom(0));
        }
        dispatch(out);
    }

    void replyCall(long handle, boolean accept, String roomId) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            Room room = roomId == null ? null : rooms.get(roomId);
            String roomName = room == null ? "" : room.name;
            int result;
            if (!c.loggedIn || c.callRoomId == null || !c.callRoomId.equals(roomId) || room == null) {
                result = -1;
            } else {
                c.callRoomId = null;
                result = accept && c.room != null ? -1 : 0;
            }
            log(result, "replyCall " + c.userId + (accept ? " accepts " : " refuses ") + roomId + ": " + result);
            post(out, c, cb -> cb.onReplyCall(accept, roomId, roomName, result));
            if (accept && result == 0) {
                enter(c, room, out);
            }
        }
        dispatch(out);
    }

    private Room room(String roomId, String name) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId, name);
            rooms.put(roomId, room);
        }
        return room;
    }

    /**
     * c joins room: the others see it join; it gets the members already there; its statistics
     * start, and CONNECT_MS later, on its thread, it is connected.
     */
    private void enter(StandInClient c, Room room, List<Runnable> out) {
        for (StandInClient m : room.members.values()) {
            post(out, m, cb -> cb.onRemoteUserJoinRoom(c.userId, c.nickName));
        }
        for (StandInClient m : room.members.values()) {
            post(out, c, cb -> cb.onRemoteUserJoinRoom(m.userId, m.nickName));
        }
        room.members.put(c.userId, c);
        c.room = room;
        c.connected = false;
        c.bytesSent = 0;
        c.bytesReceived = 0;
        startTimer(c);
        ScheduledExecutorService timer = c.timer;
        timer.schedule(() -> connect(c, timer), CONNECT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * c's media connection is up, unless it left meanwhile: it gets each stream the others
     * publish and the composed picture, and from now on is told of new ones.
     */
    private void connect(StandInClient c, ScheduledExecutorService timer) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            if (c.timer != timer) {
                return;
            }
            c.connected = true;
            for (StandInClient m : c.room.members.values()) {
                if (m == c) {
                    continue;
                }
                for (StandInClient.Published p : m.published.values()) {
                    post(out, c, cb -> cb.onRemoteUserPublishStream(m.userId, p.param));
                }
            }
            StreamParam composed = c.room.composed;
            if (composed != null) {
                post(out, c, cb -> cb.onRemoteUserPublishStream("", composed));
            }
        }
        dispatch(out);
    }

    /**
     * c leaves its room: its streams are unpublished and its subscriptions dropped, the others
     * see that and its leaving; its thread stops. The leaver's own callback is the caller's.
     */
    private void leave(StandInClient c, List<Runnable> out) {
        Room room = c.room;
        for (StandInClient.Published p : c.published.values()) {
            unpublished(c, p, out);
        }
        c.published.clear();
        c.subscriptions.clear();
        c.latestAudio = null;
        room.members.remove(c.userId);
        for (StandInClient m : room.members.values()) {
            post(out, m, cb -> cb.onRemoteUserLeaveRoom(c.userId));
        }
        c.room = null;
        stopTimer(c);
    }

    /** Out of any room and logged out, with no call waiting. */
    private void drop(StandInClient c, List<Runnable> out) {
        if (c.room != null) {
            leave(c, out);
        }
        c.loggedIn = false;
        c.callRoomId = null;
        stopTimer(c);
    }

    private boolean call(String userId, String roomId, String roomName) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = userId == null ? null : loggedIn(userId);
            if (c == null || isEmpty(roomId)) {
                return false;
            }
            Room room = room(roomId, roomName == null ? roomId : roomName);
            if (roomName != null) {
                room.name = roomName;
            }
            c.callRoomId = roomId;
            String name = room.name;
            log(0, "platform calls " + userId + " into " + roomId + " (" + name + ")");
            post(out, c, cb -> cb.onIncomingCall(roomId, name));
        }
        dispatch(out);
        return true;
    }

    private boolean uncall(String userId) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = userId == null ? null : loggedIn(userId);
            if (c == null || c.callRoomId == null) {
                return false;
            }
            String roomId = c.callRoomId;
            Room room = rooms.get(roomId);
            String name = room == null ? "" : room.name;
            c.callRoomId = null;
            log(0, "platform cancels the call of " + userId + " into " + roomId);
            post(out, c, cb -> cb.onCancelCall(roomId, name));
        }
        dispatch(out);
        return true;
    }

    private boolean remove(String userId) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = userId == null ? null : loggedIn(userId);
            if (c == null || c.room == null) {
                return false;
            }
            log(0, "platform removes " + userId + " from " + c.room.id);
            leave(c, out);
            post(out, c, cb -> cb.onLeaveRoom(1));
        }
        dispatch(out);
        return true;
    }

    private boolean dissolve(String roomId) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            Room room = roomId == null ? null : rooms.remove(roomId);
            if (room == null) {
                return false;
            }
            log(0, "platform dissolves " + roomId);
            room.composed = null;
            for (StandInClient c : new ArrayList<>(room.members.values())) {
                leave(c, out);
                post(out, c, cb -> cb.onLeaveRoom(2));
            }
        }
        dispatch(out);
        return true;
    }

    private boolean startComposed(String roomId, int width, int height, int maxFps, int maxBitrate) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            if (isEmpty(roomId)) {
                return false;
            }
            Room room = room(roomId, roomId);
            if (room.composed != null) {
                return false;
            }
            StreamParam composed = new StreamParam(VMP, 0, 1, width, height, maxFps, maxBitrate);
            room.composed = composed;
            log(0, "platform composes " + roomId + ": " + composed);
            for (StandInClient m : room.members.values()) {
                if (m.connected) {
                    post(out, m, cb -> cb.onRemoteUserPublishStream("", composed));
                }
            }
        }
        dispatch(out);
        return true;
    }

    private boolean stopComposed(String roomId) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            Room room = roomId == null ? null : rooms.get(roomId);
            if (room == null || room.composed == null) {
                return false;
            }
            int index = room.composed.getMediaIndex();
            room.composed = null;
            log(0, "platform stops composing " + roomId);
            for (StandInClient m : room.members.values()) {
                m.subscriptions.remove(StandInClient.subscriptionKey("", VMP, index));
                if (m.connected) {
                    post(out, m, cb -> cb.onRemoteUserUnpublishStream("", VMP, index));
                }
            }
        }
        dispatch(out);
        return true;
    }

    //===============================================
    // publishing
    //===============================================

    void setMainVideoStreamParam(long handle, MainVideoStreamParam param) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || param == null) {
                return;
            }
            c.mainLayerCount = param.getLayerCount();
            RESOLUTION resolution = BeanFields.get(param, "maxResolution");
            if (resolution != null) {
                c.mainResolution = resolution;
            }
            c.mainFps = param.getMaxFps();
            int[] bitrate = param.getBitrate();
            if (bitrate != null && bitrate.length > 0) {
                c.mainTopBitrate = bitrate[bitrate.length - 1];
            }
            log(0, "setMainVideoStreamParam " + param);
        }
    }

    void setDualVideoStreamParam(long handle, Object param) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || param == null) {
                return;
            }
            c.dualBitrate = BeanFields.getInt(param, "maxBitrate");
            log(0, "setDualVideoStreamParam " + param);
        }
    }

    void setAudioDeviceCapability(long handle, Object capability) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || capability == null) {
                return;
            }
            c.audioChannels = BeanFields.getInt(capability, "channelCount");
            c.audioSampleRate = BeanFields.getInt(capability, "sampleRate");
            log(0, "setAudioDeviceCapability " + capability);
        }
    }

    /**
     * type is MAIN (needs a camera on the host), AUDIO (needs a microphone) or DUAL (the screen).
     */
    void publish(long handle, int type, int index, boolean hasDevice) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            int result;
            if (c.room == null) {
                result = -4;
            } else if (!hasDevice) {
                result = -2;
            } else if (c.published.containsKey(StandInClient.streamKey(type, index))) {
                result = -1;
            } else {
                result = 0;
            }
            log(result, "publish " + STREAM_TYPE.toStreamType(type) + " " + index + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onPublishStream(type, index, result));
            if (result == 0) {
                StandInClient.Published p = new StandInClient.Published(type, index, streamParam(c, type, index));
                c.published.put(StandInClient.streamKey(type, index), p);
                for (StandInClient m : c.room.members.values()) {
                    if (m != c && m.connected) {
                        post(out, m, cb -> cb.onRemoteUserPublishStream(c.userId, p.param));
                    }
                }
            }
        }
        dispatch(out);
    }

    /**
     * What the others are told of a new stream, from the kept parameters: main video its layer
     * count, the size of its RESOLUTION, fps and top bitrate; dual video the screen size; audio
     * the PCM rate of the kept AudioDeviceCapability (kbps).
     */
    private StreamParam streamParam(StandInClient c, int type, int index) {
        if (type == MAIN) {
            int[] size = size(c.mainResolution);
            return new StreamParam(type, index, c.mainLayerCount, size[0], size[1], c.mainFps, c.mainTopBitrate);
        }
        if (type == DUAL) {
            Context ctx = ShadowKRtcEngineCtrl.context();
            DisplayMetrics screen = ctx == null ? null : ctx.getResources().getDisplayMetrics();
            return new StreamParam(type, index, 1, screen == null ? -1 : screen.widthPixels,
                    screen == null ? -1 : screen.heightPixels, c.mainFps, c.dualBitrate);
        }
        return new StreamParam(type, index, 0, 0, 0, 0, c.audioSampleRate * c.audioChannels * 16 / 1000);
    }

    /** Width and height from the constant's name, e.g. RESOLUTION_1280x720. */
    private static int[] size(RESOLUTION resolution) {
        String name = resolution.name();
        String wh = name.substring(name.indexOf('_') + 1);
        int x = wh.indexOf('x');
        return new int[]{Integer.parseInt(wh.substring(0, x)), Integer.parseInt(wh.substring(x + 1))};
    }

    void unpublish(long handle, int type, int index) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            StandInClient.Published p = c.published.get(StandInClient.streamKey(type, index));
            int result = c.room == null ? -4 : (p == null ? -1 : 0);
            log(result, "unpublish " + STREAM_TYPE.toStreamType(type) + " " + index + " by " + c.userId + ": " + result);
            if (result == 0) {
                c.published.remove(StandInClient.streamKey(type, index));
                unpublished(c, p, out);
            }
            post(out, c, cb -> cb.onUnpublishStream(type, index, result));
        }
        dispatch(out);
    }

    /** The others' subscriptions to p of c end; the connected ones see it unpublished. */
    private void unpublished(StandInClient c, StandInClient.Published p, List<Runnable> out) {
        if (p.type == AUDIO) {
            c.latestAudio = null;
        }
        for (StandInClient m : c.room.members.values()) {
            if (m != c) {
                m.subscriptions.remove(StandInClient.subscriptionKey(c.userId, p.type, p.index));
                if (m.connected) {
                    post(out, m, cb -> cb.onRemoteUserUnpublishStream(c.userId, p.type, p.index));
                }
            }
        }
    }

    void pausePublish(long handle, int type, int index, boolean pause) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            StandInClient.Published p = c.published.get(StandInClient.streamKey(type, index));
            int result = p == null ? -4 : 0;
            if (p != null) {
                p.paused = pause;
                if (type == AUDIO && pause) {
                    c.latestAudio = null;
                }
            }
            log(result, "pausePublishStream " + STREAM_TYPE.toStreamType(type) + " " + index + " " + pause
                    + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onPausePublishStream(type, index, pause, result));
        }
        dispatch(out);
    }

    int startLocalPreview(long handle, GLSurfaceView view, boolean hasCamera) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || view == null || !hasCamera) {
                return -1;
            }
            c.previewView = view;
            return 0;
        }
    }

    int setMirrorMode(long handle, GLSurfaceView view, boolean mirror) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || view == null || view != c.previewView) {
                return -1;
            }
            c.previewMirror = mirror;
            return 0;
        }
    }

    void stopLocalPreview(long handle) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c != null) {
                c.previewView = null;
                c.previewMirror = false;
            }
        }
    }

    int setPauseImage(long handle, Object image) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null || image == null) {
                return -1;
            }
            VIDEO_TYPE type = BeanFields.get(image, "type");
            byte[] data = BeanFields.get(image, "data");
            int width = BeanFields.getInt(image, "width");
            int height = BeanFields.getInt(image, "height");
            if (type != VIDEO_TYPE.VIDEO_TYPE_RGBA8888 || data == null || width <= 0 || height <= 0
                    || (long) width * height * 4 > data.length) {
                return -1;
            }
            c.pauseImage = data.clone();
            c.pauseImageWidth = width;
            c.pauseImageHeight = height;
            return 0;
        }
    }

    //===============================================
    // subscribing
    //===============================================

    void subscribe(long handle, String userId, STREAM_TYPE streamType, int index, int layer, GLSurfaceView view) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String user = userId == null ? "" : userId;
            int type = streamType == null ? -1 : streamType.ordinal();
            int result;
            if (c.room == null) {
                result = -1;
            } else if (streamType == null || layer < 0 || layer >= layerCount(c.room, c, user, type, index)) {
                result = -4;
            } else {
                result = 0;
                c.subscriptions.put(StandInClient.subscriptionKey(user, type, index),
                        new StandInClient.Subscription(user, type, index, layer, view));
            }
            log(result, "subscribe " + user + " " + streamType + " " + index + " layer " + layer
                    + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onSubscribeStream(user, type, index, result));
        }
        dispatch(out);
    }

    /**
     * The layer count a subscriber may choose from for a stream in room (at least 1 while the
     * stream is there), 0 when there is no such stream for c.
     */
    private int layerCount(Room room, StandInClient c, String user, int type, int index) {
        if (user.isEmpty()) {
            if (type == MIX_AUDIO && index == 0) {
                return 1;
            }
            if (type == VMP && room.composed != null && room.composed.getMediaIndex() == index) {
                return Math.max(room.composed.getLayerCount(), 1);
            }
            return 0;
        }
        StandInClient publisher = room.members.get(user);
        StandInClient.Published p = publisher == null || publisher == c ? null
                : publisher.published.get(StandInClient.streamKey(type, index));
        return p == null ? 0 : Math.max(p.param.getLayerCount(), 1);
    }

    void unsubscribe(long handle, String userId, int type, int index) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String user = userId == null ? "" : userId;
            int result = c.subscriptions.remove(StandInClient.subscriptionKey(user, type, index)) == null ? -4 : 0;
            log(result, "unsubscribe " + user + " " + STREAM_TYPE.toStreamType(type) + " " + index
                    + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onUnsubscribeStream(user, type, index, result));
        }
        dispatch(out);
    }

    void pauseSubscribe(long handle, String userId, int type, int index, boolean pause) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String user = userId == null ? "" : userId;
            StandInClient.Subscription s = c.subscriptions.get(StandInClient.subscriptionKey(user, type, index));
            int result = s == null ? -4 : 0;
            if (s != null) {
                s.paused = pause;
            }
            log(result, "pauseSubscribeStream " + user + " " + STREAM_TYPE.toStreamType(type) + " " + index
                    + " " + pause + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onPauseSubscribeStream(user, type, index, pause, result));
        }
        dispatch(out);
    }

    void updateStreamLayer(long handle, String userId, int type, int index, int layer) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String user = userId == null ? "" : userId;
            StandInClient.Subscription s = c.subscriptions.get(StandInClient.subscriptionKey(user, type, index));
            int result = s == null || layer < 0 || layer >= layerCount(c.room, c, user, type, index) ? -4 : 0;
            if (result == 0) {
                s.layer = layer;
            }
            log(result, "updateStreamLayer " + user + " " + STREAM_TYPE.toStreamType(type) + " " + index
                    + " to " + layer + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onUpdateStreamLayer(user, type, index, layer, result));
        }
        dispatch(out);
    }

    void requestKeyFrame(long handle, String userId, int type, int index) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String user = userId == null ? "" : userId;
            int result = c.subscriptions.containsKey(StandInClient.subscriptionKey(user, type, index)) ? 0 : -4;
            log(result, "requestKeyFrame " + user + " " + STREAM_TYPE.toStreamType(type) + " " + index
                    + " by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onRequestKeyFrame(user, type, index, result));
        }
        dispatch(out);
    }

    /**
     * onSnapshotVideo with a Bitmap of the last frame relayed on the subscription (the
     * publisher's pause image while the stream is paused), else (null, the ordinal of
     * SDK_SNAPSHOTVIDEO_OUTTIME_ERROR).
     */
    void snapshot(long handle, String userId, int type, int index) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String user = userId == null ? "" : userId;
            StandInClient.Subscription s = c.subscriptions.get(StandInClient.subscriptionKey(user, type, index));
            StandInClient publisher = s == null || c.room == null ? null : c.room.members.get(user);
            StandInClient.Published p = publisher == null ? null
                    : publisher.published.get(StandInClient.streamKey(type, index));
            byte[] image = null;
            int width = 0;
            int height = 0;
            VideoFrameData frame = null;
            if (p != null && p.paused && publisher.pauseImage != null) {
                image = publisher.pauseImage;
                width = publisher.pauseImageWidth;
                height = publisher.pauseImageHeight;
            } else if (s != null) {
                frame = s.lastFrame;
            }
            log(image != null || frame != null ? 0 : -1, "snapshotVideo " + user + " "
                    + STREAM_TYPE.toStreamType(type) + " " + index + " by " + c.userId
                    + (image != null ? ": pause image" : (frame != null ? ": last frame" : ": no frame")));
            byte[] pauseImage = image;
            int w = width;
            int h = height;
            VideoFrameData last = frame;
            post(out, c, cb -> {
                Bitmap bitmap = pauseImage != null ? StandInMedia.toBitmap(pauseImage, w, h)
                        : (last != null ? StandInMedia.toBitmap(last) : null);
                cb.onSnapshotVideo(bitmap, bitmap != null ? 0 : SDK_ERROR_NO.SDK_SNAPSHOTVIDEO_OUTTIME_ERROR.ordinal());
            });
        }
        dispatch(out);
    }

    /** Drops the render views kept by every subscription in the JVM. */
    int destroySubscribeViews() {
        synchronized (lock) {
            int views = 0;
            for (StandInClient c : clients.values()) {
                for (StandInClient.Subscription s : c.subscriptions.values()) {
                    if (s.view != null) {
                        s.view = null;
                        views++;
                    }
                }
            }
            log(0, "destorySubscribeStreamView: " + views + " views");
            return 0;
        }
    }

    //===============================================
    // custom media relayed through the server
    //===============================================

    int sendVideoFrame(long handle, int type, int index, VideoFrameData frame) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            StandInClient.Published p = c == null ? null : c.published.get(StandInClient.streamKey(type, index));
            if (p == null || frame == null) {
                return -1;
            }
            if (!p.paused) {
                VideoFrameData kept = StandInMedia.copy(frame);
                int size = StandInMedia.size(frame);
                c.bytesSent += size;
                p.relayed.add(size, frame.getWidth(), frame.getHeight());
                for (StandInClient m : c.room.members.values()) {
                    StandInClient.Subscription s = m.subscriptions.get(StandInClient.subscriptionKey(c.userId, type, index));
                    if (m != c && s != null && !s.paused) {
                        s.lastFrame = kept;
                        s.relayed.add(size, frame.getWidth(), frame.getHeight());
                        m.bytesReceived += size;
                        post(out, m, cb -> cb.onRemoteVideoFrame(c.userId, type, index, frame));
                    }
                }
            }
        }
        dispatch(out);
        return 0;
    }

    /**
     * Encoded data goes to the subscribers that take its layer.
     */
    int sendEncodedVideo(long handle, int type, int index, int layer, EncodedVideoData data) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            StandInClient.Published p = c == null ? null : c.published.get(StandInClient.streamKey(type, index));
            if (p == null || data == null) {
                return -1;
            }
            if (!p.paused) {
                int size = Math.max(data.getDataSize(), 0);
                c.bytesSent += size;
                p.relayed.add(size, data.getWidth(), data.getHeight());
                for (StandInClient m : c.room.members.values()) {
                    StandInClient.Subscription s = m.subscriptions.get(StandInClient.subscriptionKey(c.userId, type, index));
                    if (m != c && s != null && !s.paused && s.layer == layer) {
                        s.relayed.add(size, data.getWidth(), data.getHeight());
                        m.bytesReceived += size;
                        post(out, m, cb -> cb.onRemoteVideoData(c.userId, type, index, data));
                    }
                }
            }
        }
        dispatch(out);
        return 0;
    }

    /**
     * The sender hears its own frame (local audio callback); unless it is record-muted or its
     * audio paused, the frame goes to the subscribers of its audio (remote audio callback) and
     * into the mix of every member subscribed to mixed audio (the other members' latest frames
     * summed; mixed audio callback). Callbacks get the format asked for in enable*AudioCallback;
     * a playout-muted member gets no remote or mixed frames.
     */
    int sendAudioFrame(long handle, AudioFrameData frame) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            StandInClient.Published p = c == null ? null : c.published.get(StandInClient.streamKey(AUDIO, 0));
            if (p == null || frame == null) {
                return -1;
            }
            if (c.localAudioCallback) {
                AudioFrameData local = StandInMedia.convert(frame, c.localChannels, c.localSampleRate);
                post(out, c, cb -> cb.onLocalAudioFrame(local));
            }
            if (!c.recordMute && !p.paused) {
                AudioFrameData kept = StandInMedia.copy(frame);
                c.latestAudio = kept;
                c.latestLevel = StandInMedia.level(kept);
                c.latestLevelAtMs = System.nanoTime() / 1000000;
                c.bytesSent += kept.getDataSize();
                p.relayed.add(kept.getDataSize(), 0, 0);
                for (StandInClient m : c.room.members.values()) {
                    if (m == c) {
                        continue;
                    }
                    StandInClient.Subscription s = m.subscriptions.get(StandInClient.subscriptionKey(c.userId, AUDIO, 0));
                    if (s != null && !s.paused) {
                        s.relayed.add(kept.getDataSize(), 0, 0);
                        m.bytesReceived += kept.getDataSize();
                        if (m.remoteAudioCallback && !m.playoutMute) {
                            AudioFrameData remote = StandInMedia.convert(kept, m.remoteChannels, m.remoteSampleRate);
                            post(out, m, cb -> cb.onRemoteAudioFrame(c.userId, AUDIO, remote));
                        }
                    }
                    StandInClient.Subscription mix = m.subscriptions.get(StandInClient.subscriptionKey("", MIX_AUDIO, 0));
                    if (mix != null && !mix.paused) {
                        List<AudioFrameData> others = new ArrayList<>();
                        for (StandInClient o : c.room.members.values()) {
                            if (o != m && o.latestAudio != null) {
                                others.add(o.latestAudio);
                            }
                        }
                        AudioFrameData mixed = StandInMedia.mix(others,
                                m.mixedChannels > 0 ? m.mixedChannels : kept.getChannelCount(),
                                m.mixedSampleRate > 0 ? m.mixedSampleRate : kept.getSampleRate());
                        if (mixed != null) {
                            mix.relayed.add(mixed.getDataSize(), 0, 0);
                            m.bytesReceived += mixed.getDataSize();
                            if (m.mixedAudioCallback && !m.playoutMute) {
                                post(out, m, cb -> cb.onRemoteMixedAudioFrame(mixed));
                            }
                        }
                    }
                }
            }
        }
        dispatch(out);
        return 0;
    }

    //===============================================
    // audio control and callbacks
    //===============================================

    void setRecordMute(long handle, boolean mute) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            c.recordMute = mute;
            if (mute) {
                c.latestAudio = null;
            }
            log(0, "setAudioControlRecordMute " + mute + " by " + c.userId);
            post(out, c, cb -> cb.onAudioControlRecordMute(mute));
        }
        dispatch(out);
    }

    void setPlayoutMute(long handle, boolean mute) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            c.playoutMute = mute;
            log(0, "setAudioControlPlayoutMute " + mute + " by " + c.userId);
            post(out, c, cb -> cb.onAudioControlPlayoutMute(mute));
        }
        dispatch(out);
    }

    /** which: AUDIO for local, 0 for remote, MIX_AUDIO for mixed. */
    void enableAudioCallback(long handle, int which, boolean enable, int channelCount, int sampleRate) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            if (which == AUDIO) {
                c.localAudioCallback = enable;
                c.localChannels = channelCount;
                c.localSampleRate = sampleRate;
            } else if (which == MIX_AUDIO) {
                c.mixedAudioCallback = enable;
                c.mixedChannels = channelCount;
                c.mixedSampleRate = sampleRate;
            } else {
                c.remoteAudioCallback = enable;
                c.remoteChannels = channelCount;
                c.remoteSampleRate = sampleRate;
            }
        }
    }

    void enableAudioLevelIndication(long handle, int intervalMs) {
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            c.levelIntervalMs = Math.max(intervalMs, 0);
            if (c.levelTask != null) {
                c.levelTask.cancel(false);
                c.levelTask = null;
            }
            if (c.timer != null && c.levelIntervalMs > 0) {
                c.levelTask = c.timer.scheduleAtFixedRate(() -> levelTick(c), c.levelIntervalMs,
                        c.levelIntervalMs, TimeUnit.MILLISECONDS);
            }
            log(0, "enableAudioLevelIndication " + intervalMs + " by " + c.userId);
        }
    }

    void applySpeaker(long handle) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            StandInClient c = clients.get(handle);
            if (c == null) {
                return;
            }
            String result = c.room == null ? String.valueOf(SDK_ERROR_NO.SDK_NOT_JOIN_ROOM_ERROR.ordinal()) : "0";
            log(c.room == null ? -1 : 0, "applySpeakerReq by " + c.userId + ": " + result);
            post(out, c, cb -> cb.onApplySpeakerRsp(result));
            if (c.room != null) {
                for (StandInClient m : c.room.members.values()) {
                    if (m != c) {
                        post(out, m, cb -> cb.onApplySpeakerInd(c.userId));
                    }
                }
            }
        }
        dispatch(out);
    }

    //===============================================
    // the client's stand-in thread
    //===============================================

    private void startTimer(StandInClient c) {
        stopTimer(c);
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "KRtcStandIn-" + c.handle);
            t.setDaemon(true);
            return t;
        });
        c.timer = timer;
        c.tickAtNanos = System.nanoTime();
        c.tickBytesSent = c.bytesSent;
        c.tickBytesReceived = c.bytesReceived;
        timer.scheduleAtFixedRate(() -> statisticsTick(c, timer), 1, 1, TimeUnit.SECONDS);
        if (c.levelIntervalMs > 0) {
            c.levelTask = timer.scheduleAtFixedRate(() -> levelTick(c), c.levelIntervalMs,
                    c.levelIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTimer(StandInClient c) {
        if (c.timer != null) {
            c.timer.shutdownNow();
            c.timer = null;
            c.levelTask = null;
        }
    }

    /**
     * onLocalStatistics: totals since joining, rates (kbps) over the time since the last tick;
     * then the statistics of each stream c publishes and each it subscribes, over that time.
     */
    private void statisticsTick(StandInClient c, ScheduledExecutorService timer) {
        List<Runnable> out = new ArrayList<>();
        try {
            synchronized (lock) {
                if (c.timer != timer) {
                    return;
                }
                long now = System.nanoTime();
                double seconds = (now - c.tickAtNanos) / 1e9;
                if (seconds <= 0) {
                    return;
                }
                Statistics statistics = new Statistics(clampInt(c.bytesSent), clampInt(c.bytesReceived),
                        (c.bytesSent - c.tickBytesSent) * 8 / seconds / 1000,
                        (c.bytesReceived - c.tickBytesReceived) * 8 / seconds / 1000,
                        0, 0);
                c.tickAtNanos = now;
                c.tickBytesSent = c.bytesSent;
                c.tickBytesReceived = c.bytesReceived;
                post(out, c, cb -> cb.onLocalStatistics(statistics));
                for (StandInClient.Published p : c.published.values()) {
                    if (p.type == AUDIO) {
                        AudioStatistics audio = p.relayed.audio(seconds);
                        post(out, c, cb -> cb.onLocalAudioStatistics(audio));
                    } else {
                        VideoStatistics video = p.relayed.video(seconds);
                        post(out, c, cb -> cb.onLocalVideoStatistics(p.type, p.index, video));
                    }
                }
                for (StandInClient.Subscription s : c.subscriptions.values()) {
                    if (s.type == AUDIO || s.type == MIX_AUDIO) {
                        AudioStatistics audio = s.relayed.audio(seconds);
                        post(out, c, cb -> cb.onRemoteAudioStatistics(s.userId, s.type, audio));
                    } else {
                        VideoStatistics video = s.relayed.video(seconds);
                        post(out, c, cb -> cb.onRemoteVideoStatistics(s.userId, s.type, s.index, video));
                    }
                }
            }
            dispatch(out);
        } catch (Throwable t) {
            Log.e(TAG, "statistics tick failed", t);
        }
    }

    /**
     * onAudioLevelIndication for each member: the level (0 to 100) of the PCM it had relayed in
     * the last interval, 0 when none.
     */
    private void levelTick(StandInClient c) {
        List<Runnable> out = new ArrayList<>();
        try {
            synchronized (lock) {
                if (c.room == null || c.levelIntervalMs <= 0) {
                    return;
                }
                long now = System.nanoTime() / 1000000;
                List<AudioLevelParam> levels = new ArrayList<>();
                for (StandInClient m : c.room.members.values()) {
                    int level = m.latestAudio != null && now - m.latestLevelAtMs <= c.levelIntervalMs
                            ? m.latestLevel : 0;
                    levels.add(new AudioLevelParam(m.userId, (byte) level));
                }
                int count = levels.size();
                for (AudioLevelParam level : levels) {
                    post(out, c, cb -> cb.onAudioLevelIndication(level, count));
                }
            }
            dispatch(out);
        } catch (Throwable t) {
            Log.e(TAG, "audio level tick failed", t);
        }
    }

    //===============================================
    // helpers
    //===============================================

    private static void post(List<Runnable> out, StandInClient c, Consumer<KRtcCallback> call) {
        KRtcCallback callback = c.callback;
        if (callback != null) {
            out.add(() -> call.accept(callback));
        }
    }

    /** Runs the callbacks in order; one that throws is logged, as the engine would. */
    private static void dispatch(List<Runnable> out) {
        for (Runnable r : out) {
            try {
                r.run();
            } catch (Throwable t) {
                Log.e(TAG, "a KRtcCallback threw", t);
                ShadowKRtcEngineCtrl.log(KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_ERROR, MODULE, "callback threw " + t);
            }
        }
    }

    private static void log(int result, String message) {
        ShadowKRtcEngineCtrl.log(result == 0 ? KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO : KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_WARN,
                MODULE, message);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int clampInt(long value) {
        return (int) Math.min(value, Integer.MAX_VALUE);
    }
}
