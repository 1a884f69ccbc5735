package com.dallalix.stubs;

import android.opengl.GLSurfaceView;

import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.bean.AudioStatistics;
import com.dallalix.sdk.bean.StreamParam;
import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.bean.VideoStatistics;
import com.dallalix.sdk.callback.KRtcCallback;
import com.dallalix.sdk.constant.RESOLUTION;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Stands in for one native client instance of krtcsdk (a KRtcClientCtrl handle): its callback,
 * its session on the in-process server, what it publishes and subscribes, its media settings and
 * the counters of what went through the server. Guarded by StandInServer's lock.
 */
final class StandInClient {

    /** What the server relayed of one stream since the last statistics tick. */
    static final class Relayed {
        int frames;
        long bytes;
        int width;              // of the last video frame relayed
        int height;

        void add(int size, int frameWidth, int frameHeight) {
            frames++;
            bytes += size;
            width = frameWidth;
            height = frameHeight;
        }

        /** Size of the last frame, frames and kbps (bytes * 8 / (seconds * 1000)) of the tick. */
        VideoStatistics video(double seconds) {
            VideoStatistics statistics = new VideoStatistics(width, height, frames, bytes * 8 / seconds / 1000, 0, 0, 0);
            frames = 0;
            bytes = 0;
            return statistics;
        }

        AudioStatistics audio(double seconds) {
            AudioStatistics statistics = new AudioStatistics(bytes * 8 / seconds / 1000, 0);
            frames = 0;
            bytes = 0;
            return statistics;
        }
    }

    /** A stream this client publishes. */
    static final class Published {
        final int type;
        final int index;
        final StreamParam param;
        boolean paused;
        final Relayed relayed = new Relayed();

        Published(int type, int index, StreamParam param) {
            this.type = type;
            this.index = index;
            this.param = param;
        }
    }

    /** A stream this client subscribes: a member's, or the room's mix (empty user id). */
    static final class Subscription {
        final String userId;
        final int type;
        final int index;
        int layer;
        boolean paused;
        GLSurfaceView view;
        VideoFrameData lastFrame;
        final Relayed relayed = new Relayed();

        Subscription(String userId, int type, int index, int layer, GLSurfaceView view) {
            this.userId = userId;
            this.type = type;
            this.index = index;
            this.layer = layer;
            this.view = view;
        }
    }

    final long handle;
    KRtcCallback callback;

    // session
    boolean loggedIn;
    String userId;
    String nickName;
    String appId;
    String callRoomId;      // incoming call waiting for replyCall
    StandInServer.Room room;
    boolean connected;      // told of the room's streams (StandInServer.CONNECT_MS after joining)

    // kept publishing parameters
    int mainLayerCount = 1;
    RESOLUTION mainResolution = RESOLUTION.RESOLUTION_640x360;
    int mainFps = 30;
    int mainTopBitrate = 1024;
    int dualBitrate = 2048;
    int audioChannels;
    int audioSampleRate;

    final Map<String, Published> published = new LinkedHashMap<>();
    final Map<String, Subscription> subscriptions = new LinkedHashMap<>();

    GLSurfaceView previewView;
    boolean previewMirror;
    byte[] pauseImage;
    int pauseImageWidth;
    int pauseImageHeight;

    // audio control and callbacks
    boolean recordMute;
    boolean playoutMute;
    boolean localAudioCallback;
    int localChannels;
    int localSampleRate;
    boolean remoteAudioCallback;
    int remoteChannels;
    int remoteSampleRate;
    boolean mixedAudioCallback;
    int mixedChannels;
    int mixedSampleRate;
    int levelIntervalMs;

    // the latest audio this client had relayed, and its level
    AudioFrameData latestAudio;
    int latestLevel;
    long latestLevelAtMs;

    // bytes through the server since joining the room
    long bytesSent;
    long bytesReceived;
    long tickBytesSent;
    long tickBytesReceived;
    long tickAtNanos;

    // statistics and level ticks while in a room
    ScheduledExecutorService timer;
    ScheduledFuture<?> levelTask;

    StandInClient(long handle) {
        this.handle = handle;
    }

    static String streamKey(int type, int index) {
        return type + ":" + index;
    }

    static String subscriptionKey(String userId, int type, int index) {
        return (userId == null ? "" : userId) + "/" + type + ":" + index;
    }
}
