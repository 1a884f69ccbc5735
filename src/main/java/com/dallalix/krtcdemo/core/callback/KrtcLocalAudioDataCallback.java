/*
 * Logs each locally captured audio frame together with the id of the device that produced it.
 * instance() hands out one shared object, created when instance() first loads the holder class.
 */
package com.dallalix.krtcdemo.core.callback;

import android.util.Log;

import com.dallalix.sdk.bean.AudioFrameData;
import com.dallalix.sdk.callback.LocalAudioDataCallback;

public class KrtcLocalAudioDataCallback extends LocalAudioDataCallback {

    public static final String TAG = "KRtcDemo-" + KrtcLocalAudioDataCallback.class.getSimpleName();


    @Override
    public void onLocalAudioData(String DeviceID, AudioFrameData audioFrameData) {
        Log.i(TAG, "DeviceID:"+DeviceID+",audioFrameData:" + audioFrameData.toString());

    }


    public static KrtcLocalAudioDataCallback instance() {
        return KrtcLocalAudioDataCallback.Inner.INSTANCE;
    }

    /**
     * Class initialization of this holder happens on first access, which the JVM runs only once,
     * even with concurrent callers.
     */
    private static class Inner {
        private static final KrtcLocalAudioDataCallback INSTANCE = new KrtcLocalAudioDataCallback();
    }
}
