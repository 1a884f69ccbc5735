/*
 * A bound service whose lifetime sets when LogUtil records: creation starts recording and
 * destruction stops it, while binding hands callers the service object through LogBinder.
 */
package com.dallalix.krtcdemo.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 写普通Log的服务. While it exists, LogUtil records this process's logcat lines to
 * logs/logcat-yyyyMMdd-HH.log.
 */
public class LogService extends Service {

    private final LogBinder mBinder = new LogBinder();

    /**
     * A same-process binder: getService returns the running service itself.
     */
    public class LogBinder extends Binder {
        public LogService getService() {
            return LogService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.instance().startRecord();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LogUtil.instance().stopRecord();
        super.onDestroy();
    }
}
