/*
 * Maps an integer capture-orientation code to the matching enum constant by its ordinal. Codes 0
 * to 3 cover the four rotations and code 4 is the SYSTEM constant.
 */
package com.dallalix.sdk.constant;

/**
 * 摄像头采集视频时的方向,
 */
public enum CAMERA_CAPTURE_ORIENTATION {

    CAMERA_CAPTURE_ORIENTATION_0, // 不旋转
    CAMERA_CAPTURE_ORIENTATION_90, // 旋转90°
    CAMERA_CAPTURE_ORIENTATION_180, // 旋转180°
    CAMERA_CAPTURE_ORIENTATION_270, // 旋转270°
    /**
     * Ordinal 4. It is the only constant without a rotation angle.
     */
    CAMERA_CAPTURE_ORIENTATION_SYSTEM,

    ;

    /**
     * 整形转枚举类型
     * @param value 0,1,2,3,4
     * @return 枚举类型
     */
    public static CAMERA_CAPTURE_ORIENTATION toOrientation(int value) {

        if (value == CAMERA_CAPTURE_ORIENTATION_0.ordinal())
            return CAMERA_CAPTURE_ORIENTATION_0;

        if (value == CAMERA_CAPTURE_ORIENTATION_90.ordinal())
            return CAMERA_CAPTURE_ORIENTATION_90;

        if (value == CAMERA_CAPTURE_ORIENTATION_180.ordinal())
            return CAMERA_CAPTURE_ORIENTATION_180;

        if (value == CAMERA_CAPTURE_ORIENTATION_270.ordinal())
            return CAMERA_CAPTURE_ORIENTATION_270;

        if (value == CAMERA_CAPTURE_ORIENTATION_SYSTEM.ordinal())
            return CAMERA_CAPTURE_ORIENTATION_SYSTEM;

        // Any code outside 0 to 4, such as 5 or -1, falls back to no rotation, so it cannot be
        // told apart from an explicit 0.
        return CAMERA_CAPTURE_ORIENTATION_0;
    }
}
