/*
 * Gives a default for each ConferenceCallback method shown: each writes a log line and does
 * nothing else, except onParticipantsVolumeChanged, which is empty. IMILianMaiImpl extends it
 * anonymously, overriding only onJoin, onLeave, onConferenceJoined, onConferenceLeaved and onError
 * and calling super first, so these defaults keep logging while the subclass adds its own
 * handling.
 */
package com.lanmera.mi_lianmai;

import com.lanmera.common.util.Logger;
import com.xiaomi.conferencemanager.ConferenceManager;
import com.xiaomi.conferencemanager.Model.MonitorData;
import com.xiaomi.conferencemanager.callback.ConferenceCallback;

/**
 * Concrete rather than abstract, so a subclass overrides only the events it cares about; none of
 * these methods keeps state or forwards anything.
 */
public class MiConferenceCallback implements ConferenceCallback {
    @Override
    public void onReconnectStatus(int i) {
        Logger.log("Test12345","onReconnectStatus()");
    }

    @Override
    public void onNetworkStatus(String s, int i, int i1) {
        Logger.log("Test12345","onNetworkStatus()");
    }

    @Override
    public void onReceivedRemoteFrameStatus(String s, int i) {
        Logger.log("Test12345","onReceivedRemoteFrameStatus()");
    }

    @Override
    public void onLoad(boolean result) {
        Logger.log("Test12345","onLoad");
    }

    /**
     * Reached through super from the subclass, so a join is logged twice, here and under the
     * subclass's own tag.
     */
    @Override
    public void onJoin(String s) {
        Logger.log("Test12345","onJoin");
    }

    @Override
    public void onLeave(String s) {
        Logger.log("Test12345","onLeave");
    }

    /**
     * Logs only; the subclass's override is what routes errors into the enter-room failure path.
     */
    @Override
    public void onError(String s, ConferenceManager.EngineErrorTypeT engineErrorTypeT) {
        Logger.log("Test12345","onError");
    }

    @Override
    public void onCallEnded() {
        Logger.log("Test12345","onCallEnded");
    }

    @Override
    public void onRemoteAudioStreamCreated(String s) {
        Logger.log("Test12345","onRemoteAudioStreamCreated");
    }

    @Override
    public void onRemoteAudioStreamRemoved(String s) {
        Logger.log("Test12345","onRemoteAudioStreamRemoved");
    }

    @Override
    public void onRemoteVidStreamCreated(String s) {
        Logger.log("Test12345","onRemoteVidStreamCreated");
    }

    @Override
    public void onRemoteVidStreamRemoved(String s) {
        Logger.log("Test12345","onRemoteVidStreamRemoved");
    }

    @Override
    public void onRemoteVidResize(String s, int i, int i1) {
        Logger.log("Test12345","onRemoteVidResize");
    }

    @Override
    public void onStartCamera() {
        Logger.log("Test12345","onStartCamera");
    }

    @Override
    public void onStopCamera() {
        Logger.log("Test12345","onStopCamera");
    }

    @Override
    public void onLocalVidStreamActive() {
        Logger.log("Test12345","onLocalVidStreamActive");
    }

    @Override
    public void onLocalVidStreamDeactive() {
        Logger.log("Test12345","onLocalVidStreamDeactive");
    }

    /**
     * The subclass overrides this to move back to IDLE and report onExitRoom to listeners on the
     * main thread.
     */
    @Override
    public void onConferenceLeaved(ConferenceManager.EngineErrorTypeT engineErrorTypeT) {
        Logger.log("Test12345","onConferenceLeaved");
    }

    /**
     * Logs under a single-space tag instead of the one the other methods use, so filtering by that
     * tag leaves out this event.
     */
    @Override
    public void onConferenceJoined() {
        Logger.log(" ","onConferenceJoined");
    }

    @Override
    public void onGetFirstAudioSample() {
        Logger.log("Test12345","onGetFirstAudioSample");
    }

    @Override
    public void onGetFirstVideoSample() {
        Logger.log("Test12345","onGetFirstVideoSample");
    }

    @Override
    public void onAccessServerError(int errorCode) {
        Logger.log("Test12345","onAccessServerError");
    }

    @Override
    public void OnSelectionChanged(String[] peerIds) {
        Logger.log("Test12345","OnSelectionChanged");
    }

    @Override
    public void onGetBestConnectionTime(int connectionId, int reloadTimes, MonitorData.Type type) {
        Logger.log("Test12345","onGetBestConnectionTime");
    }

    @Override
    public void onGetSpeekerDetect(String[] speakers) {
        Logger.log("Test12345","onGetSpeekerDetect");
    }

    @Override
    public void onReflectorDown() {
        Logger.log("Test12345","onReflectorDown");
    }

    @Override
    public void onReportTraffic(int reportSize) {
        Logger.log("Test12345","onReportTraffic");
    }

    @Override
    public void onScreamChange(int screamIndex) {
        Logger.log("Test12345","onScreamChange");
    }

    @Override
    public void onSpeakingStatusChanged(String peerId, boolean speaking) {
        Logger.log("Test12345","onSpeakingStatusChanged");
    }

    /**
     * The only callback here with no log line, so volume updates leave no trace unless a subclass
     * overrides it.
     */
    @Override
    public void onParticipantsVolumeChanged(ParticipantVolume[] participantVolumes) {
    }

    @Override
    public void onRemoteSourceRemoved(String peerId, long audioSSRC) {
        Logger.log("Test12345","onRemoteSourceRemoved");
    }

    @Override
    public void onRemoteSourceAdded(String peerId, long audioSSRC) {
        Logger.log("Test12345","onRemoteSourceAdded");
    }
}
