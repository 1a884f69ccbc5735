/*
 * Turns the integer result codes of SDK operations into short Chinese reason texts for display.
 * Each method is a separate table for one operation, so the same code can mean different things:
 * -1 is a parameter error for login but a network error for logout. Any code a method does not
 * list, including 0, falls through the switch and returns the unknown-reason text set before it.
 */
package com.dallalix.krtcdemo.utils;

public class StateParser {
    /**
     * Login maps -1 to -4. For example, -4 gives the token-check text and -5 gives the
     * unknown-reason default.
     */
    public static String parserLoginFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "参数错误";
                break;
            case -2:
                result = "重复注册";
                break;
            case -3:
                result = "网络异常";
                break;
            case -4:
                result = "token校验失败";
                break;
        }
        return result;
    }

    /**
     * Only -1 is mapped, and here it is the network error.
     */
    public static String parserLoginOutFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "网络异常";
                break;
        }
        return result;
    }

    /**
     * Join maps -1 to -4. Here -4, not -3, is the network error, and -3 is the not-registered
     * text.
     */
    public static String parserJoinRoomFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "参数错误";
                break;
            case -2:
                result = "重复加入";
                break;
            case -3:
                result = "未注册平台";
                break;
            case -4:
                result = "网络异常";
                break;
        }
        return result;
    }

    /**
     * Unlike the others, this accepts positive codes: 1 for removal by an administrator, 2 for the
     * room being dissolved, and -1 for dropping out through a network error.
     */
    public static String parserLeaveRoomFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case 1:
                result = "被管理员请出房间";
                break;
            case 2:
                result = "房间被解散";
                break;
            case -1:
                result = "网络异常掉线";
                break;
        }
        return result;
    }

    /**
     * Same four-entry table as parserUnPublishStreamFailed, -1 to -4, with -2 reporting that the
     * device failed to open.
     */
    public static String parserPublishStreamFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "参数错误";
                break;
            case -2:
                result = "设备开启失败";
                break;
            case -3:
                result = "服务器异常";
                break;
            case -4:
                result = "未进入房间";
                break;
        }
        return result;
    }

    /**
     * Subscribe codes skip -2. Here -1 means not in the room and -4 is the parameter error, the
     * reverse of the publish table.
     */
    public static String parserSubscribeStreamFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "未进入房间";
                break;
            case -3:
                result = "服务器异常";
                break;
            case -4:
                result = "参数错误";
                break;
            case -5:
                result = "扬声器开启失败";
                break;
        }
        return result;
    }

    public static String parserUnPublishStreamFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "参数错误";
                break;
            case -2:
                result = "设备开启失败";
                break;
            case -3:
                result = "服务器异常";
                break;
            case -4:
                result = "未进入房间";
                break;
        }
        return result;
    }

    /**
     * Only -3 and -4 are mapped, so -1 and -2 give the unknown-reason text.
     */
    public static String parserUnsubscribeStreamFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -3:
                result = "服务器异常";
                break;
            case -4:
                result = "参数错误";
                break;
        }
        return result;
    }

    /**
     * -5 maps to an explicit unknown-error text, separate from the unknown-reason default returned
     * for unlisted codes.
     */
    public static String parserRequestKeyFrameFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -4:
                result = "参数错误";
                break;
            case -5:
                result = "未知错误";
                break;
        }
        return result;
    }

    /**
     * Only the parameter error, -4, has its own text.
     */
    public static String parserPausePublishStreamFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -4:
                result = "参数错误";
                break;
        }
        return result;
    }

    public static String parserPauseSubscribeStreamFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -3:
                result = "服务器异常";
                break;
            case -4:
                result = "参数错误";
                break;
        }
        return result;
    }

    /**
     * The default branch keeps the preset unknown-reason text, the same outcome as the methods
     * without a default.
     */
    public static String parserReplyCallFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -1:
                result = "参数错误";
                break;
            case -2:
                result = "网络异常";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Same three codes as the key-frame table plus -3 for a server error.
     */
    public static String parserUpdateStreamLayerFailed(int code) {
        String result = "未知原因";
        switch (code) {
            case -3:
                result = "服务器异常";
                break;
            case -4:
                result = "参数错误";
                break;
            case -5:
                result = "未知错误";
                break;
        }
        return result;
    }
}
