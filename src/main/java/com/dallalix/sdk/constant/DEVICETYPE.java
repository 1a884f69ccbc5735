/*
 * Converts an integer device code (0 mic, 1 speaker, 2 camera) to its enum constant by ordinal.
 */
package com.dallalix.sdk.constant;

/**
 * 音视频外设设备类型
 */
public enum DEVICETYPE {

    DEVICETYPE_MIC,       // 麦克风
    DEVICETYPE_SPEAKER,    // 扬声器
    DEVICETYPE_CAMERA,     // 摄像头


    ;

    /**
     * 整形转枚举类型
     * @param value 0,1,2
     * @return 枚举类型
     */
    public static DEVICETYPE toDEVICETYPE(int value) {

        if (value == DEVICETYPE_MIC.ordinal())
            return DEVICETYPE_MIC;

        if (value == DEVICETYPE_SPEAKER.ordinal())
            return DEVICETYPE_SPEAKER;

        if (value == DEVICETYPE_CAMERA.ordinal())
            return DEVICETYPE_CAMERA;

        // Out-of-range codes, such as 3 or -1, silently become the microphone.
        return DEVICETYPE_MIC;
    }
}
