package com.dallalix.krtcdemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.Config;

/**
 * 统一管理SharedPreferences的读写. All values live in the preferences file Config.SP_NAME of the
 * application, so BaseApp.onCreate must have run first.
 */
public class SPUtil {

    private static SharedPreferences sp() {
        return BaseApp.instance().getSharedPreferences(Config.SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never saved.
     */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    /**
     * Returns false when the key was never saved.
     */
    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    /**
     * Returns 0 when the key was never saved.
     */
    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    // apply() writes to memory at once and to disk in the background, so put may be called from
    // any thread.
    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
