package com.dallalix.wrtcm74;

/**
 * Logging levels of the media engine, handed to a Loggable with each message.
 */
public class Logging {

    /**
     * Ordered from most to least verbose; LS_NONE logs nothing.
     */
    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}
