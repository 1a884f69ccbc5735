/*
 * Becomes the process-wide uncaught exception handler once init is called, keeping the previous
 * handler. On a crash it appends the stack trace, followed by the trace of each cause, to an
 * hourly crash file under FileUtil's root path. It then ends the process.
 */
package com.dallalix.krtcdemo.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 捕获全局异常并记录到日志文件， 然后停止程序. 在日志文件中追加异常信息. 另外，日志记录时间为小时级别.
 */

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String mTag = this.getClass().getSimpleName();
    private Thread.UncaughtExceptionHandler mDefault;

    private AppExceptionHandler(){}

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // handle returns true for any non-null throwable, so the previous handler runs only for a
        // null one; System.exit follows either way.
        if (!handle(ex) && mDefault != null) {
            mDefault.uncaughtException(t, ex);
        }
        System.exit(-1);
    }

    public static AppExceptionHandler getInstance() {
        return Inner.INSTANCE;
    }

    public void init() {
        // Captures the earlier handler before replacing it, so it can still be reached.
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private boolean handle(Throwable ex) {
        if (ex == null) {
            return false;
        }

        saveCrashInfo2File(ex);
        return true;
    }

    private void saveCrashInfo2File(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);

        ex.printStackTrace(printWriter);
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }

        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        FileOutputStream fos = null;
        try {
            File root = new File(FileUtil.getRootPath());
            if (!root.exists()) {
                root.mkdirs();
            }
            // One file per hour: crashes at 14:05 and 14:50 on the same day both go to the file
            // whose name ends in -14.log.
            File file = new File(root, "crash-" + DateUtil.format("yyyyMMdd-HH") + ".log");
            if (!file.exists()) {
                file.createNewFile();
            }

            // Append mode keeps earlier crashes from the same hour.
            fos = new FileOutputStream(file, true);
            fos.write(sb.toString().getBytes());
        } catch (Exception e) {
            // Write failures are only logged, so the exit still happens.
            Log.e(mTag, "an error occured while writing file...", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(mTag, "an error occured while fos.close...", e);
            }
        }
    }

    private static class Inner {
        private static final AppExceptionHandler INSTANCE = new AppExceptionHandler();
    }
}
