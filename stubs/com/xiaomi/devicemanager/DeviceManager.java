package com.xiaomi.devicemanager;

import android.content.Context;

/**
 * Stand-in for the Xiaomi conference SDK's audio device (the SDK is not served on Maven Central):
 * a plain device that keeps its volumes and switches, with no native audio behind it.
 */
public class DeviceManager {
    private static final int PLAYOUT_MAX_VOLUME = 200;
    private static final int MIC_MAX_VOLUME = 100;

    private Context context;
    private boolean audioStarted;
    private boolean speakerOn;
    private int playoutVolume = PLAYOUT_MAX_VOLUME / 2;
    private int micVolume = MIC_MAX_VOLUME / 2;

    public synchronized void constructDeviceManager(Context ctx) {
        context = ctx;
    }

    public synchronized void destructDeviceManager() {
        audioStarted = false;
        context = null;
    }

    /**
     * The device handle the conference manager is set up with.
     */
    public DeviceManager getInstance() {
        return this;
    }

    public synchronized void startAudioDevice() {
        audioStarted = true;
    }

    public synchronized void stopAudioDevice() {
        audioStarted = false;
    }

    /**
     * Plays the peer through the loudspeaker (true) or the earpiece (false).
     */
    public synchronized void setSpeaker(boolean on) {
        speakerOn = on;
    }

    public synchronized int getPlayoutVolume() {
        return playoutVolume;
    }

    public synchronized int getPlayoutMaxVolume() {
        return PLAYOUT_MAX_VOLUME;
    }

    /**
     * Set through the conference manager; kept as given, the caller keeps it within 0..max.
     */
    public synchronized void setPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public synchronized int getMicMaxVolume() {
        return MIC_MAX_VOLUME;
    }

    public synchronized void setMicVolume(int volume) {
        micVolume = Math.max(0, Math.min(MIC_MAX_VOLUME, volume));
    }
}
