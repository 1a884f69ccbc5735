/*
 * Groups a file-logging switch, a log path and a LogCallback; all three are set at construction
 * and can be changed through setters.
 */
package com.dallalix.sdk.bean;

import com.dallalix.sdk.callback.LogCallback;

public class KRtcSdkLogParam {
    boolean enableLog; //enable output sdk log to file
    String logPath;  //sdk log file path


    /**
     * The only field with a getter; enableLog and logPath are reachable only through toString or
     * same-package access.
     */
    LogCallback logCallback;


    public KRtcSdkLogParam(boolean enableLog, String logPath, LogCallback logCallback) {
        this.enableLog = enableLog;
        this.logPath = logPath;
        this.logCallback = logCallback;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public LogCallback getLogCallback(){
        return logCallback;
    }

    public void setLogCallback(LogCallback callback){
        this.logCallback = callback;
    }


    @Override
    public String toString() {
        // Leaves logCallback out of the output.
        return "LogParam{" +
                "enableLog=" + enableLog +
                ", logPath='" + logPath + '\'' + '}';
    }
}
