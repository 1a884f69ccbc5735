/*
 * Static entry point of the SDK. Its class initializer loads the native libraries, and its methods
 * set up and tear down the engine through KRtcEngineCtrl, create and destroy KRtcClient instances,
 * and hand out device managers. The documented order is init first, then clients, then release
 * once all work ends.
 */
package com.dallalix.sdk.api;

import android.content.Context;
import android.util.Log;

import com.dallalix.sdk.bean.KRtcSdkInitParam;
import com.dallalix.sdk.bean.KRtcSdkLogParam;
import com.dallalix.sdk.mtapi.KRtcEngineCtrl;

public class KRtcEngine {

    public static final String TAG = "KRtcSdk-" + KRtcEngine.class.getSimpleName();

    static {
        try {
            // native-lib is loaded before krtcsdk; if it fails, control jumps to a catch block and
            // krtcsdk is never attempted. Each failure is only logged, so the class still finishes
            // initializing.
            System.loadLibrary("native-lib");
            System.loadLibrary("krtcsdk");
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException", e);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * <pre>
     * 在线程的最开始，先调用该函数，参数为日志类型和日志的存放位置
     * </pre>
     * @param logparam KRtcSdkLogParam 日志配置参数
     */
    public static int init(Context context, KRtcSdkLogParam logparam, KRtcSdkInitParam initParam) {

        return KRtcEngineCtrl.init(context, logparam, initParam);
    }

    /**
     * <pre>
     * 所有操作结束之后，调用该函数，去初始化底层资源。
     * </pre>
     */
    public static void release() {
        KRtcEngineCtrl.release();
    }
    
    /**
     * <pre>
     * 创建一个KRtcClient对象，用于管理会议客户端
     * </pre>
     * @return KRtcClient
     */
    public static KRtcClient createRtcInstance() {

        // Each call creates a separate native instance through the KRtcClient constructor. Pair
        // each one with destroyRtcInstance.
        return new KRtcClient();
    }

    /**
     * <pre>
     * 通常在线程结束退出时，调用该函数，传入KRtcClient对象。
     * </pre>
     * @param rtcClient KRtcClient
     */
    public static int destroyRtcInstance(KRtcClient rtcClient) {
        // 销毁KRtcClient对象，并释放资源
        return rtcClient.doDestroy();
    }

    /**
     * Returns a new wrapper on every call; because KRtcDeviceManager keeps no state, they all
     * behave the same.
     */
    public static KRtcDeviceManager getDeviceManager() {

        return new KRtcDeviceManager();
    }

    /**
     * <pre>
     * 获取当前SDK版本号
     * </pre>
     */
    public static String getVersion() {
        return KRtcEngineCtrl.getVersion();
    }
}
