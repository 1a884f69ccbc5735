/*
 * Plain holder of a publisher's id and one StreamParam, with getters, setters and a debug string.
 */
package com.dallalix.krtcdemo.model;

import com.dallalix.sdk.bean.StreamParam;

public class PublisherBaseModel {

    public String userId; //发布者id
    public StreamParam streamParam; //视频流参数信息（many）

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public StreamParam getStreamParam() {
        return streamParam;
    }

    public void setStreamParam(StreamParam streamParam) {
        this.streamParam = streamParam;
    }

    @Override
    public String toString() {
        // Builds the debug text from the fields directly; a null field prints as the word null.
        return "PublisherBaseModel{" +
                "userId='" + userId + '\'' +
                ", streamParam=" + streamParam +
                '}';
    }
}
