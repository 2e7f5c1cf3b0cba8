package com.xiaomi.conferencemanager;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.conferencemanager.callback.ConferenceCallback;
import com.xiaomi.devicemanager.DeviceManager;

/**
 * Stand-in for the Xiaomi conference SDK's voice room engine (the SDK is not served on Maven
 * Central): a plain local engine. Joining a room with an id reports the conference joined at
 * once, leaving reports it left, and the playout volume goes to the device it was set up with; no
 * audio travels anywhere.
 */
public class ConferenceManager {

    /**
     * Why the engine left a room or failed.
     */
    public enum EngineErrorTypeT {
        NO_ERROR,
        JOIN_FAILED
    }

    /**
     * The part the local user plays in the room.
     */
    public enum ConferenceManagerRole {
        CLIENT_ROLE_BROADCASTER,
        CLIENT_ROLE_AUDIENCE
    }

    private DeviceManager device;
    private ConferenceCallback callback;
    private String userId;
    private boolean autoStartDevice = true;
    private boolean inRoom;
    private boolean microphoneMuted;

    /**
     * Whether joining a room starts the audio device by itself.
     */
    public synchronized void setAutoStartDevice(boolean autoStart) {
        autoStartDevice = autoStart;
    }

    public synchronized void init(Context context, DeviceManager deviceManager, String localUserId,
                                  ConferenceCallback conferenceCallback) {
        device = deviceManager;
        userId = localUserId;
        callback = conferenceCallback;
    }

    /**
     * Joins the conference room; without a room id the callback gets onError instead.
     */
    public void joinRoom(String conferenceId, String signalingServer, String port, boolean video,
                         boolean audio, boolean p2p, String localUserId, String peerUserId,
                         String turnServer, ConferenceManagerRole role) {
        ConferenceCallback cb;
        synchronized (this) {
            cb = callback;
            if (!TextUtils.isEmpty(conferenceId)) {
                inRoom = true;
                if (autoStartDevice && device != null) {
                    device.startAudioDevice();
                }
            }
        }
        if (cb == null) {
            return;
        }
        if (TextUtils.isEmpty(conferenceId)) {
            cb.onError("no conference id", EngineErrorTypeT.JOIN_FAILED);
        } else {
            cb.onConferenceJoined();
        }
    }

    /**
     * Leaves the room joined before, if any.
     */
    public void leaveRoom() {
        ConferenceCallback cb;
        synchronized (this) {
            if (!inRoom) {
                return;
            }
            inRoom = false;
            cb = callback;
        }
        if (cb != null) {
            cb.onConferenceLeaved(EngineErrorTypeT.NO_ERROR);
        }
    }

    public synchronized void destroy() {
        inRoom = false;
        callback = null;
        device = null;
    }

    /**
     * The volume the peer is played at, on the device's scale.
     */
    public synchronized void setPlayoutVolume(int volume) {
        if (device != null) {
            device.setPlayoutVolume(volume);
        }
    }

    public synchronized void unMuteMicrophone() {
        microphoneMuted = false;
    }
}
