/*
 * Translates an integer error code into a named SDK error by matching it against each constant's
 * ordinal in turn. Codes 0 to 14 each name a specific error, and every other integer becomes
 * SDK_UNKNOWN_ERROR. The mapping depends entirely on declaration order.
 */
package com.dallalix.sdk.constant;

/**
 * kdc sdk的错误码
 */
public enum SDK_ERROR_NO {

    /**
     * Ordinal 0. An error code of 0 therefore maps to a network error, not to a success value,
     * because this enum has no success constant.
     */
    SDK_NETWORK_ERROR, // 网络错误


    SDK_PARAMETER_ERROR, // 参数为空或不正确,需要第三方根据业务分析为什么会出现类似问题。


    SDK_NOT_JOIN_ROOM_ERROR, // 未加入房间


    SDK_SERVER_ERROR, // 服务器响应超时或错误


    SDK_LOGIN_REPEATED_REGISTRATION_ERROR, // 会议服务器重复注册


    SDK_LOGIN_TOKEN_ERROR, // token无效


    SDK_JOINROOM_REPEATED_JOIN_ERROR, // 重复加入房间，需要先离开房间


    SDK_JOINROOM_UNREGISTERED_ERROR, // 未注册


    SDK_LEAVEROOM_PLEASE_OUT_ERROR, // 请退出房间


    SDK_LEAVEROOM_ROOM_DISSOLVED_ERROR, // 该房间已解散，主席已离开


    SDK_PUBLISHSTREAM_DEVICE_OPEN_ERROR, // 设备不支持，无法开启


    SDK_PUBLISHSTREAM_NO_PERMISSIONS_ERROR, // 请查看是否允许外设申请


    SDK_PUBLISHSTREAM_CREATEPEERCONNECTION_ERROR, // CreatePeerConnection失败


    SDK_SUBSCRIBESTREAM_SPEAKER_ERROR, // 不支持


    SDK_SNAPSHOTVIDEO_OUTTIME_ERROR, // 截屏超时


    /**
     * Ordinal 15 has no explicit check in toErrorNo. It is still returned for 15 through the
     * fallback.
     */
    SDK_UNKNOWN_ERROR,


    /**
     * A new constant added before SDK_UNKNOWN_ERROR shifts the unknown ordinal. It also maps to
     * unknown unless a matching check is added to toErrorNo.
     */
    ;

    /**
     * 整形转枚举类型
     * @param value 错误码序号
     * @return 枚举类型
     */
    public static SDK_ERROR_NO toErrorNo(int value) {

        if (value == SDK_NETWORK_ERROR.ordinal())
            return SDK_NETWORK_ERROR;

        if (value == SDK_PARAMETER_ERROR.ordinal())
            return SDK_PARAMETER_ERROR;

        if (value == SDK_NOT_JOIN_ROOM_ERROR.ordinal())
            return SDK_NOT_JOIN_ROOM_ERROR;

        if (value == SDK_SERVER_ERROR.ordinal())
            return SDK_SERVER_ERROR;

        if (value == SDK_LOGIN_REPEATED_REGISTRATION_ERROR.ordinal())
            return SDK_LOGIN_REPEATED_REGISTRATION_ERROR;

        if (value == SDK_LOGIN_TOKEN_ERROR.ordinal())
            return SDK_LOGIN_TOKEN_ERROR;

        if (value == SDK_JOINROOM_REPEATED_JOIN_ERROR.ordinal())
            return SDK_JOINROOM_REPEATED_JOIN_ERROR;

        if (value == SDK_JOINROOM_UNREGISTERED_ERROR.ordinal())
            return SDK_JOINROOM_UNREGISTERED_ERROR;

        if (value == SDK_LEAVEROOM_PLEASE_OUT_ERROR.ordinal())
            return SDK_LEAVEROOM_PLEASE_OUT_ERROR;

        if (value == SDK_LEAVEROOM_ROOM_DISSOLVED_ERROR.ordinal())
            return SDK_LEAVEROOM_ROOM_DISSOLVED_ERROR;

        if (value == SDK_PUBLISHSTREAM_DEVICE_OPEN_ERROR.ordinal())
            return SDK_PUBLISHSTREAM_DEVICE_OPEN_ERROR;

        if (value == SDK_PUBLISHSTREAM_NO_PERMISSIONS_ERROR.ordinal())
            return SDK_PUBLISHSTREAM_NO_PERMISSIONS_ERROR;

        if (value == SDK_PUBLISHSTREAM_CREATEPEERCONNECTION_ERROR.ordinal())
            return SDK_PUBLISHSTREAM_CREATEPEERCONNECTION_ERROR;

        if (value == SDK_SUBSCRIBESTREAM_SPEAKER_ERROR.ordinal())
            return SDK_SUBSCRIBESTREAM_SPEAKER_ERROR;

        if (value == SDK_SNAPSHOTVIDEO_OUTTIME_ERROR.ordinal())
            return SDK_SNAPSHOTVIDEO_OUTTIME_ERROR;

        // This reaches every value outside 0 to 14. For example, -1, 15 and 99 all return
        // SDK_UNKNOWN_ERROR.
        return SDK_UNKNOWN_ERROR;
    }
}
