/*
 * Static native engine calls: init takes the Android Context with log and init beans, and
 * createRtcInstance yields the long handle that the KRtcClientCtrl methods and destroyRtcInstance
 * take.
 */
package com.dallalix.sdk.mtapi;

import android.content.Context;

import com.dallalix.sdk.bean.KRtcSdkInitParam;
import com.dallalix.sdk.bean.KRtcSdkLogParam;

public class KRtcEngineCtrl {

    public static native int init(Context context,KRtcSdkLogParam log,KRtcSdkInitParam parameters);

    public static native void release();

    public static native String getVersion();

    public static native void getDeviceManager();

    public static native long createRtcInstance();

    public static native int destroyRtcInstance(long instance);


}
