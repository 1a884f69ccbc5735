/*
 * Tracks one publisher's state: its id, separate StreamParam values for the main and dual streams,
 * whether each stream is present, whether each has been subscribed, and whether main playback has
 * begun. The constructor sets only the id and the two presence flags. Every other field starts at
 * null or false and changes only through its public field or setter, so callers keep the flags in
 * step themselves.
 */
package com.dallalix.krtcdemo.model;

import com.dallalix.sdk.bean.StreamParam;

public class PublisherModel {

    public String userId; //发布者媒体id
    public StreamParam mainStreamParam; //视频流参数信息（ONLY MAIN）
    public StreamParam dualStreamParam; //视频流参数信息（ONLY DUAL）
    public boolean mainVideo; //主流信息
    public boolean dualVideo; //辅流信息
    public boolean isPlay; //是否开始消费main
    public boolean alreadySubMainVideo; //是否已订阅主流
    public boolean alreadySubDualVideo; //是否已订阅辅流

    /**
     * Example: new PublisherModel(id, true, false) gives mainVideo true, dualVideo false, both
     * stream params null and both subscribed flags false.
     */
    public PublisherModel(String userId, boolean mainVideo, boolean dualVideo) {
        this.userId = userId;
        this.mainVideo = mainVideo;
        this.dualVideo = dualVideo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isMainVideo() {
        return mainVideo;
    }

    public void setMainVideo(boolean mainVideo) {
        this.mainVideo = mainVideo;
    }

    public boolean isDualVideo() {
        return dualVideo;
    }

    public void setDualVideo(boolean dualVideo) {
        this.dualVideo = dualVideo;
    }

    public boolean isAlreadySubMainVideo() {
        return alreadySubMainVideo;
    }

    public void setAlreadySubMainVideo(boolean alreadySubMainVideo) {
        this.alreadySubMainVideo = alreadySubMainVideo;
    }

    public boolean isAlreadySubDualVideo() {
        return alreadySubDualVideo;
    }

    public void setAlreadySubDualVideo(boolean alreadySubDualVideo) {
        this.alreadySubDualVideo = alreadySubDualVideo;
    }

    public boolean isPlay() {
        return isPlay;
    }

    /**
     * Sets the flag read back by isPlay(); the field and the getter share the name isPlay.
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    public StreamParam getMainStreamParam() {
        return mainStreamParam;
    }

    public void setMainStreamParam(StreamParam mainStreamParam) {
        this.mainStreamParam = mainStreamParam;
    }

    public StreamParam getDualStreamParam() {
        return dualStreamParam;
    }

    public void setDualStreamParam(StreamParam dualStreamParam) {
        this.dualStreamParam = dualStreamParam;
    }

    @Override
    public String toString() {
        // Lists all eight fields, so a field added to the class appears in logs only once it is
        // also added here.
        return "PublisherModel{" +
                "userId='" + userId + '\'' +
                ", mainStreamParam=" + mainStreamParam +
                ", dualStreamParam=" + dualStreamParam +
                ", mainVideo=" + mainVideo +
                ", dualVideo=" + dualVideo +
                ", isPlay=" + isPlay +
                ", alreadySubMainVideo=" + alreadySubMainVideo +
                ", alreadySubDualVideo=" + alreadySubDualVideo +
                '}';
    }
}
