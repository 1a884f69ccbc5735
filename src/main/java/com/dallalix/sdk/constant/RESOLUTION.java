/*
 * Maps an integer code to a resolution constant by ordinal position, with codes 0 to 5.
 */
package com.dallalix.sdk.constant;

/**
 * 视频分辨率
 */
public enum RESOLUTION {
    RESOLUTION_320x180,
    RESOLUTION_640x360,
    RESOLUTION_1280x720,
    /**
     * The ordinals are not sorted by frame size. 480x270 is code 3, which comes after 1280x720 at
     * code 2, so do not compare ordinals to rank resolutions.
     */
    RESOLUTION_480x270,
    RESOLUTION_960x540,
    RESOLUTION_1920x1080,

    ;

    /**
     * 整形转枚举类型
     * @param value 0,1,2,3,4,5
     * @return 枚举类型
     */
    public static RESOLUTION toResolution(int value) {

        if (value == RESOLUTION_320x180.ordinal())
            return RESOLUTION_320x180;

        if (value == RESOLUTION_640x360.ordinal())
            return RESOLUTION_640x360;

        if (value == RESOLUTION_1280x720.ordinal())
            return RESOLUTION_1280x720;

        if (value == RESOLUTION_480x270.ordinal())
            return RESOLUTION_480x270;

        if (value == RESOLUTION_960x540.ordinal())
            return RESOLUTION_960x540;

        if (value == RESOLUTION_1920x1080.ordinal())
            return RESOLUTION_1920x1080;

        // Any other code, such as 6, yields the smallest resolution, 320x180.
        return RESOLUTION_320x180;
    }
}
