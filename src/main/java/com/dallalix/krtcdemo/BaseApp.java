/*
 * Sets up the process at launch: onCreate stores the instance for instance(), installs the crash
 * handler and activity lifecycle tracker, binds the log service, makes sure the mediaLib folder
 * exists and then queues SDK start-up on the shared thread pool. That background task starts the
 * engine with logging into mediaLib, saves the SDK version in preferences, creates the client with
 * the event callback and fetches the device manager. It fills the two public fields only on that
 * pool thread. exit clears activities and, unless asked to stay alive, stops the log service and
 * pool and ends the process.
 */
package com.dallalix.krtcdemo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dallalix.krtcdemo.core.callback.KrtcEventCallback;
import com.dallalix.krtcdemo.core.callback.KrtcLogCallback;
import com.dallalix.krtcdemo.utils.ActivityLifecycle;
import com.dallalix.krtcdemo.utils.AppExceptionHandler;
import com.dallalix.krtcdemo.utils.FileUtil;
import com.dallalix.krtcdemo.utils.LogService;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.sdk.api.KRtcClient;
import com.dallalix.sdk.api.KRtcDeviceManager;
import com.dallalix.sdk.api.KRtcEngine;
import com.dallalix.sdk.bean.KRtcSdkInitParam;
import com.dallalix.sdk.bean.KRtcSdkLogParam;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApp extends MultiDexApplication {
    public static final String TAG = "KRtcDemo-" + BaseApp.class.getSimpleName();

    /**
     * Set right after super.onCreate(), so instance() returns null before onCreate has run.
     */
    private static BaseApp sApp;
    /**
     * Filled only when the bind from startLogService connects, which happens asynchronously, so it
     * is null until then and stopLogService checks for that.
     */
    private LogService mLogService;

    private static final ExecutorService sExecutorService = Executors.newCachedThreadPool();

    /**
     * Both stay null until the SDK task on the pool gets that far; if engine init returns non-zero
     * or throws, the task returns early and both stay null.
     */
    public KRtcClient kRtcClient;
    public KRtcDeviceManager kRtcDeviceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;

        // 崩溃日志截取
        AppExceptionHandler.getInstance().init();

        // Activity生命周期监听
        ActivityLifecycle lifecycle = ActivityLifecycle.instance();
        registerActivityLifecycleCallbacks(lifecycle);

        startLogService();

        // mkdir creates only the last folder of the path, so it returns false if the parent is
        // missing or creation fails; the result is only logged.
        File recordDirector = new File(FileUtil.providePath("mediaLib"));
        if (!recordDirector.exists()) {
            boolean resulte = recordDirector.mkdir();
            Log.i(TAG, "文件夹创建成功,resulte:" + resulte);
        }

        Log.i(TAG, "Path:" + FileUtil.providePath("mediaLib"));
        // Runs after the folder check because the SDK log parameter writes into mediaLib; the call
        // only queues work, so onCreate returns before the SDK is ready.
        initSDK();
    }

    private void initSDK() {
        perform(() -> {
            // 初始化SDK
            try {
                //设置SDK日志目录，开启日志写入
                KRtcSdkLogParam param = new KRtcSdkLogParam(true, FileUtil.providePath("mediaLib"), KrtcLogCallback.instance());
                // All six init flags are false, and only a return code of 0 counts as success.
                int retCode = KRtcEngine.init(getApplicationContext(), param,
                        new KRtcSdkInitParam(false, false, false, false, false, false));
                // A non-zero code or an exception ends the task here, before the client is created.
                if (retCode != 0) {
                    Log.i(TAG, "SDK初始化失败");
                    return;
                } else {
                    Log.i(TAG, "SDK初始化成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Exception:" + e.getMessage());
                return;
            }

            // Reached only after a zero return code, so the saved version always comes from a
            // started engine.
            String SdkVerSion = KRtcEngine.getVersion();
            Log.i(BaseApp.TAG, "SdkVerSion:" + SdkVerSion);
            SPUtil.put(Config.KEY_SDKVERSION, SdkVerSion);

            // 注册回调
            kRtcClient = KRtcEngine.createRtcInstance();
            // A non-zero code here is only logged; kRtcClient stays set and the device manager is
            // still fetched.
            int retCode = kRtcClient.init(new KrtcEventCallback());
            if (retCode == 0) {
                Log.i(BaseApp.TAG, "回调消息初始化成功");
            } else {
                Log.i(BaseApp.TAG, "回调消息初始化失败");
            }
            kRtcDeviceManager = KRtcEngine.getDeviceManager();
        });
    }

    public static BaseApp instance() {
        return sApp;
    }

    /**
     * 开启写普通Log的服务
     */
    public void startLogService() {
        // 开启写普通Log的正常
        Intent service = new Intent(BaseApp.this, LogService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder is cast to
        // LogService.LogBinder, so the service must return that type.
        bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mLogService = ((LogService.LogBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    /**
     * 停止Log服务
     */
    public void stopLogService() {
        if (mLogService != null) {
            // Skipped when the bind has not connected yet.
            mLogService.stopSelf();
        }
    }

    /**
     * 退出
     */
    public static void exit(boolean stillBack) {
        // Runs for both values of stillBack, so tracked activities are cleared even when the
        // process stays up.
        ActivityLifecycle.instance().clearAll();

        // With stillBack false the pool stops taking new tasks and System.exit(0) then ends the
        // process without waiting for tasks still running.
        if (!stillBack) {
            // 停止Log服务
            sApp.stopLogService();
            // 停止线程池
            sExecutorService.shutdown();
            System.exit(0);
        }
    }

    /**
     * All background work in this class goes through here; once exit(false) has shut the pool
     * down, execute rejects new tasks with RejectedExecutionException.
     */
    public static void perform(Runnable runnable) {
        sExecutorService.execute(runnable);
    }
}
