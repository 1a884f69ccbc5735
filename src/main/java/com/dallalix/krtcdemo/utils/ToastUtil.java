/*
 * Shows at most one toast at a time and hides it after a delay, two seconds by default, by posting
 * cancel to a main-looper XHandler.
 */
package com.dallalix.krtcdemo.utils;

import android.widget.Toast;

import com.dallalix.krtcdemo.BaseApp;

/**
 * 统一管理Toast的显示和关闭
 */
public class ToastUtil {

    private static final XHandler sHandler = new XHandler();

    private static Toast sToast;

    public static void show(String content) {
        show(content, 2000);
    }

    public static void show(String content, long delayMillis) {
        // Clearing the old toast and its pending cancel first means a new call restarts the timer.
        cancel();
        sToast = Toast.makeText(BaseApp.instance(), content, Toast.LENGTH_LONG);
        sToast.show();
        sHandler.postDelayed(ToastUtil::cancel, delayMillis);
    }

    public static void cancel() {
        sHandler.removeMessage();
        if (sToast != null) {
            sToast.cancel();
        }
    }
}
