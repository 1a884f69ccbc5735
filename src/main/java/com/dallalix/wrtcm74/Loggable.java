package com.dallalix.wrtcm74;

/**
 * Java interface for handling injected logging.
 */
public interface Loggable {
    /** Receives a log message together with its severity and tag. */
    void onLogMessage(String message, Logging.Severity sev, String tag);
}
