package com.dallalix.krtcdemo;

/**
 * Holds app-wide constants: the SharedPreferences file name, keys for nickname, user ID, server
 * address, SDK version, stats, parameters, resolution, layer count, app id and secret, and the two
 * client role values.
 */
public final class Config {
    // sdk日志文件夹
    public static final String LOG_FILE_FOLDER = "logs";

    // SharedPreferences名字
    public static final String SP_NAME = "KRtcDemo";

    // 昵称
    public static final String KEY_NICKNAME = "KEY_NICKNAME";
    // 用户ID
    public static final String KEY_USERID = "KEY_USERID";

    // app服务地址
    public static final String KEY_SERVERADDR = "KEY_SERVERADDR";

    // 控制台显示SDK版本号
    public static final String KEY_SDKVERSION = "KEY_SDKVERSION";

    // 控制台显示统计信息
    public static final String KEY_STATS = "KEY_STATS";

    // 控制台获取参数
    public static final String KEY_PARAM = "KEY_PARAM";

    // 分辨率
    public static final String KEY_RESOLUTION = "KEY_RESOLUTION";

    /**
     * The secret's key below is stored as "KEY_SECRET", not its constant's name.
     */
    public static final String KEY_LAYERCOUNT = "KEY_LAYERCOUNT";

    /**
     * 客户role直播主播
     */
    public static final int CLIENT_ROLE_BROADCASTER = 1;

    /**
     * 客户role直播观众
     */
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    // appid
    public static final String KEY_APPID = "KEY_APPID";

    // secret
    public static final String KEY_APP_SECRET = "KEY_SECRET";

}
