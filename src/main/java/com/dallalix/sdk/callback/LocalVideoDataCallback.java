package com.dallalix.sdk.callback;

import com.dallalix.sdk.bean.VideoFrameData;

/**
 * type is a plain string, not a STREAM_TYPE value, so callers must compare text.
 */
public abstract class LocalVideoDataCallback {

    /**
     * 返回本地的视频数据，供第三方使用
     * @param type 流类型，主辅流
     * @param videoData 本地视频帧
     */
    public abstract void onLocalVideoData(String type, VideoFrameData videoData);
}
