package com.xiaomi.conferencemanager.Model;

/**
 * Stand-in for the Xiaomi conference SDK's connection monitor data (the SDK is not served on
 * Maven Central); only its kind type is used, in a callback the stand-in never makes.
 */
public class MonitorData {
    /**
     * The kind of connection a timing belongs to.
     */
    public enum Type {
        AUDIO
    }
}
