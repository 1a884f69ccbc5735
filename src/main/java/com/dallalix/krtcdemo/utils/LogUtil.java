/*
 * Copies this process's logcat lines into hourly files under the logs folder, each line prefixed
 * with a timestamp from DateUtil.formatLog. The singleton holds at most one LogDumper thread at a
 * time. startRecord starts a fresh one when none is running, and stopRecord asks the current one
 * to end.
 */
package com.dallalix.krtcdemo.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Logcat日志收集工具
 */
public class LogUtil {

    /**
     * Created by startRecord whenever no dumper is running; a thread cannot be started twice.
     */
    private LogDumper mLogDumper;

    private LogUtil() {

    }

    public static LogUtil instance() {
        return Inner.INSTANCE;
    }

    public void startRecord() {
        // A dumper is replaced when it is absent, finished, or already told to stop, so two
        // startRecord calls in a row start only one thread.
        if (mLogDumper == null || !mLogDumper.isAlive() || !mLogDumper.mRunning) {
            mLogDumper = new LogDumper();
            mLogDumper.start();
        }
    }

    public void stopRecord() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
        }
    }

    private static class LogDumper extends Thread {

        private volatile boolean mRunning = true;
        private final String mPID;
        private final String cmds;

        public LogDumper() {
            mPID = String.valueOf(android.os.Process.myPid());
            // No shell runs the command, so the lines are filtered in run: only those that
            // contain the PID string are kept.
            cmds = "logcat";
        }

        public void run() {
            Process process = null;
            BufferedReader reader = null;
            FileOutputStream out = null;

            try {
                File root = new File(FileUtil.providePath("logs"));
                if (!root.exists()) {
                    root.mkdirs();
                } else {
                    // Before a file is opened, an existing folder is trimmed to 5 MB, which is
                    // 5242880 bytes, so old logs are deleted first.
                    FileUtil.ensureFolderSize(root, 5 * 1024 * 1024);
                }

                File file = new File(root, "logcat-" + DateUtil.format("yyyyMMdd-HH") + ".log");
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file, true);

                // logcat runs as a child process whose output is read line by line.
                process = Runtime.getRuntime().exec(cmds);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                // The flag is checked before and after each blocking readLine, so a line that
                // arrives after stopLogs is not written.
                while (mRunning && (line = reader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0 || !line.contains(mPID)) {
                        continue;
                    }
                    out.write((DateUtil.formatLog() + "  " + line + "\n").getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    // Destroying the child process ends logcat even when the loop left early.
                    process.destroy();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopLogs() {
            // The thread is interrupted and the flag cleared; the loop sees the flag at its next
            // check.
            interrupt();
            mRunning = false;
        }

    }

    private static class Inner {
        private static final LogUtil INSTANCE = new LogUtil();
    }
}
