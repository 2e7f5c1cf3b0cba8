package com.xiaomi.channel.common.audio;

/**
 * Stand-in for the Xiaomi voice player of the MiMsg SDK (not served on Maven Central). The app
 * only names its play listener, so neither has members.
 */
public class VoicePlayer {

    public interface PlayListener {
    }
}
