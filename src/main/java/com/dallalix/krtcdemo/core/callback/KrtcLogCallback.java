/*
 * Forwards SDK log lines to the Android log at info level, whatever their SDK level, and shows
 * that level through KRTC_LOG_LEVEL.toLogLevel.
 */
package com.dallalix.krtcdemo.core.callback;

import android.util.Log;

import com.dallalix.sdk.callback.LogCallback;
import com.dallalix.sdk.constant.KRTC_LOG_LEVEL;

public class KrtcLogCallback extends LogCallback {


    /**
     * The "KRtcNative-" prefix keeps SDK-originated lines separate from the demo's own "KRtcDemo-"
     * output.
     */
    public static final String TAG = "KRtcNative-" + KrtcLogCallback.class.getSimpleName();

    @Override
    public void onLog(String module, int level, String log) {
        Log.i(TAG,"Model:"+module+",level:"+ KRTC_LOG_LEVEL.toLogLevel(level)+",message:"+log);
    }

    public static KrtcLogCallback instance() {
        return KrtcLogCallback.Inner.INSTANCE;
    }

    private static class Inner {
        private static final KrtcLogCallback INSTANCE = new KrtcLogCallback();
    }
}
