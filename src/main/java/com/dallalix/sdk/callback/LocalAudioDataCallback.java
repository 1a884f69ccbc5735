package com.dallalix.sdk.callback;

import com.dallalix.sdk.bean.AudioFrameData;

/**
 * An abstract class, not an interface, so a subclass cannot also extend another class.
 */
public abstract class LocalAudioDataCallback {

    /**
     * 返回本地的音频数据，供第三方使用
     * @param type 音频类型
     * @param audioData 本地音频帧
     */
    public abstract void onLocalAudioData(String type, AudioFrameData audioData);
}
