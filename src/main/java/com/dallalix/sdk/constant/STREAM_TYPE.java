/*
 * Converts integer stream-type codes 0 to 4 into constants by ordinal.
 */
package com.dallalix.sdk.constant;

/**
 * 音视频流的类型
 */
public enum STREAM_TYPE {
    STREAM_TYPE_MAIN_VIDEO,    // 主流视频,摄像头视频
    STREAM_TYPE_DUAL_VIDEO,    // 双流视频
    /**
     * Code 2 is the audio-only type. Codes 0, 1 and 3 are video and code 4 is mixed audio.
     */
    STREAM_TYPE_AUDIO,         // 单独音频通道
    STREAM_TYPE_VMP,           // 合成画面流
    STREAM_TYPE_MIX_AUDIO,     // 混音流

    ;

    /**
     * 整形转枚举类型
     * @param value 0,1,2,3,4
     * @return 枚举类型
     */
    public static STREAM_TYPE toStreamType(int value) {

        if (value == STREAM_TYPE_MAIN_VIDEO.ordinal())
            return STREAM_TYPE_MAIN_VIDEO;

        if (value == STREAM_TYPE_DUAL_VIDEO.ordinal())
            return STREAM_TYPE_DUAL_VIDEO;

        if (value == STREAM_TYPE_AUDIO.ordinal())
            return STREAM_TYPE_AUDIO;

        if (value == STREAM_TYPE_VMP.ordinal())
            return STREAM_TYPE_VMP;

        if (value == STREAM_TYPE_MIX_AUDIO.ordinal())
            return STREAM_TYPE_MIX_AUDIO;

        // An unrecognised code, such as 5, is reported as main video, so it cannot be told apart
        // from a genuine 0.
        return STREAM_TYPE_MAIN_VIDEO;
    }
}
