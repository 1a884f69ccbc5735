package com.dallalix.sdk.callback;

/**
 * level arrives as a raw int, not a KRTC_LOG_LEVEL, and no range check happens here.
 */
public abstract class LogCallback {

    /**
     * 返回日志
     * @param file 日志文件
     * @param level 日志等级
     * @param message 日志信息
     */
    public abstract void onLog(String file, int level, String message);
}
