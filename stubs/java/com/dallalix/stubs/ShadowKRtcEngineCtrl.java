/*
 * Robolectric shadow for the static engine calls. init returns -1 when it gets no context.
 * Otherwise it closes any open log file, reads enableLog and logPath through BeanFields, and keeps
 * the application context. release and the resetter both clear the context, the log file and the
 * callback; release also drops every StandInServer client and resets the device manager shadow.
 * Log lines are written to the file under LOG_LOCK, and a single write failure closes the file
 * until the next init. The callback runs outside the lock, and anything it throws is only logged.
 */
package com.dallalix.stubs;

import android.content.Context;
import android.util.Log;

import com.dallalix.sdk.bean.KRtcSdkInitParam;
import com.dallalix.sdk.bean.KRtcSdkLogParam;
import com.dallalix.sdk.callback.LogCallback;
import com.dallalix.sdk.constant.KRTC_LOG_LEVEL;
import com.dallalix.sdk.mtapi.KRtcEngineCtrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for the native side of com.dallalix.sdk.mtapi.KRtcEngineCtrl (krtcsdk): the engine
 * that keeps the context, writes the SDK log, and makes and drops client handles on the
 * in-process server (StandInServer).
 *
 * SDK log lines go to the LogCallback of the KRtcSdkLogParam given to init and, when its
 * enableLog is set, are appended to krtcsdk-&lt;yyyyMMdd&gt;.log under its logPath.
 */
@Implements(value = KRtcEngineCtrl.class, isInAndroidSdk = false)
public class ShadowKRtcEngineCtrl {
    private static final String TAG = "KRtcSdk-StandIn";

    /** The engine's version: major.minor.patch of the stand-in engine. */
    static final String VERSION = "1.0.0-standin";

    static final String MODULE = "KRtcEngine";

    private static final Object LOG_LOCK = new Object();
    private static volatile Context sContext;
    private static LogCallback sLogCallback;
    private static Writer sLogFile;

    @Implementation
    protected static int init(Context context, KRtcSdkLogParam log, KRtcSdkInitParam parameters) {
        if (context == null) {
            Log.w(TAG, "init without a context");
            return -1;
        }
        closeLog();
        synchronized (LOG_LOCK) {
            sLogCallback = log == null ? null : log.getLogCallback();
            Boolean enableLog = log == null ? null : BeanFields.get(log, "enableLog");
            String logPath = log == null ? null : BeanFields.get(log, "logPath");
            if (Boolean.TRUE.equals(enableLog) && logPath != null && !logPath.isEmpty()) {
                openLog(logPath);
            }
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        log(KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO, MODULE, "init version " + VERSION + ", log " + log
                + ", " + parameters);
        return 0;
    }

    @Implementation
    protected static void release() {
        log(KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO, MODULE, "release");
        StandInServer.get().releaseAll();
        ShadowKRtcDeviceManagerCtrl.reset();
        sContext = null;
        closeLog();
        synchronized (LOG_LOCK) {
            sLogCallback = null;
        }
    }

    @Implementation
    protected static String getVersion() {
        return VERSION;
    }

    @Implementation
    protected static void getDeviceManager() {
        log(KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO, MODULE, "device manager ready"
                + (sContext == null ? " (engine not initialised: no devices)" : ""));
    }

    @Implementation
    protected static long createRtcInstance() {
        long handle = StandInServer.get().createClient();
        log(KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO, MODULE, "createRtcInstance " + handle);
        return handle;
    }

    @Implementation
    protected static int destroyRtcInstance(long instance) {
        int result = StandInServer.get().destroyClient(instance);
        log(KRTC_LOG_LEVEL.KRTC_LOG_LEVEL_INFO, MODULE, "destroyRtcInstance " + instance + ": " + result);
        return result;
    }

    @Resetter
    public static void reset() {
        sContext = null;
        closeLog();
        synchronized (LOG_LOCK) {
            sLogCallback = null;
        }
    }

    /**
     * The context given to init, or null before init and after release.
     */
    static Context context() {
        return sContext;
    }

    /**
     * One SDK log line: to the LogCallback (module, level ordinal, message) and to the log file.
     */
    static void log(KRTC_LOG_LEVEL level, String module, String message) {
        LogCallback callback;
        synchronized (LOG_LOCK) {
            callback = sLogCallback;
            if (sLogFile != null) {
                try {
                    sLogFile.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + level.name().substring("KRTC_LOG_LEVEL_".length()) + " " + module + ": "
                            + message + "\n");
                    sLogFile.flush();
                } catch (IOException e) {
                    Log.w(TAG, "SDK log file not writable, logging to it stops", e);
                    closeLogLocked();
                }
            }
        }
        if (callback != null) {
            try {
                callback.onLog(module, level.ordinal(), message);
            } catch (Throwable t) {
                Log.e(TAG, "LogCallback threw", t);
            }
        }
    }

    private static void openLog(String logPath) {
        File dir = new File(logPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "SDK log folder cannot be made: " + logPath);
            return;
        }
        File file = new File(dir, "krtcsdk-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        try {
            sLogFile = new FileWriter(file, true);
        } catch (IOException e) {
            Log.w(TAG, "SDK log file cannot be opened: " + file, e);
        }
    }

    private static void closeLog() {
        synchronized (LOG_LOCK) {
            closeLogLocked();
        }
    }

    private static void closeLogLocked() {
        if (sLogFile != null) {
            try {
                sLogFile.close();
            } catch (IOException e) {
                Log.w(TAG, "SDK log file close failed", e);
            }
            sLogFile = null;
        }
    }
}
