package com.dallalix.sdk.constant;

/**
 * Rtc sdk error;
 */
public enum RTC_SDK_ERROR {

    SUCCESS, // sdk 成功码流
    ERROR, // sdk 错误码流
    OTHER, // sdk 其他异常

    ;

    /**
     * 整形转枚举类型
     * @param value 0,1
     * @return 枚举类型
     */
    public static RTC_SDK_ERROR toDeviceType(int value) {

        if (value == SUCCESS.ordinal())
            return SUCCESS;

        if (value == ERROR.ordinal())
            return ERROR;

        // Any value other than 0 or 1 returns OTHER, so OTHER also absorbs unknown codes.
        return OTHER;
    }
}
