package com.xiaomi.conferencemanager.callback;

import com.xiaomi.conferencemanager.ConferenceManager;
import com.xiaomi.conferencemanager.Model.MonitorData;

/**
 * Stand-in for the Xiaomi conference SDK's event callback (the SDK is not served on Maven
 * Central), with the events the app implements. The stand-in ConferenceManager reports joining,
 * leaving and errors; the other events belong to a real network engine and are not made.
 */
public interface ConferenceCallback {
    /**
     * One participant's speaking volume.
     */
    class ParticipantVolume {
        public String peerId;
        public int volume;
    }

    void onReconnectStatus(int status);

    void onNetworkStatus(String peerId, int quality, int rtt);

    void onReceivedRemoteFrameStatus(String peerId, int status);

    void onLoad(boolean result);

    void onJoin(String peerId);

    void onLeave(String peerId);

    void onError(String message, ConferenceManager.EngineErrorTypeT type);

    void onCallEnded();

    void onRemoteAudioStreamCreated(String peerId);

    void onRemoteAudioStreamRemoved(String peerId);

    void onRemoteVidStreamCreated(String peerId);

    void onRemoteVidStreamRemoved(String peerId);

    void onRemoteVidResize(String peerId, int width, int height);

    void onStartCamera();

    void onStopCamera();

    void onLocalVidStreamActive();

    void onLocalVidStreamDeactive();

    /**
     * The local user left the conference (type says why).
     */
    void onConferenceLeaved(ConferenceManager.EngineErrorTypeT type);

    /**
     * The local user is in the conference.
     */
    void onConferenceJoined();

    void onGetFirstAudioSample();

    void onGetFirstVideoSample();

    void onAccessServerError(int errorCode);

    void OnSelectionChanged(String[] peerIds);

    void onGetBestConnectionTime(int connectionId, int reloadTimes, MonitorData.Type type);

    void onGetSpeekerDetect(String[] speakers);

    void onReflectorDown();

    void onReportTraffic(int reportSize);

    void onScreamChange(int screamIndex);

    void onSpeakingStatusChanged(String peerId, boolean speaking);

    void onParticipantsVolumeChanged(ParticipantVolume[] participantVolumes);

    void onRemoteSourceRemoved(String peerId, long audioSSRC);

    void onRemoteSourceAdded(String peerId, long audioSSRC);
}
