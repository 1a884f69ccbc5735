/*
 * Logs each local video frame with the id of its source device, and exposes one shared instance
 * through instance().
 */
package com.dallalix.krtcdemo.core.callback;

import android.util.Log;

import com.dallalix.sdk.bean.VideoFrameData;
import com.dallalix.sdk.callback.LocalVideoDataCallback;

public class KrtcLocalVideoDataCallback extends LocalVideoDataCallback {

    public static final String TAG = "KRtcDemo-" + KrtcLocalVideoDataCallback.class.getSimpleName();


    @Override
    public void onLocalVideoData(String DeviceID, VideoFrameData videoFrameData) {
        Log.i(TAG, "DeviceID:"+DeviceID+",VideoFrameData:" + videoFrameData.toString());

    }


    public static KrtcLocalVideoDataCallback instance() {
        return loader.INSTANCE;
    }

    /**
     * Holder whose static field is initialized only when instance() first touches it, giving lazy,
     * once-only creation.
     */
    private static class loader {
        private static final KrtcLocalVideoDataCallback INSTANCE = new KrtcLocalVideoDataCallback();
    }
}
