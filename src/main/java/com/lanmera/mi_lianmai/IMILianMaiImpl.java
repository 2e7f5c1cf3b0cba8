/*
 * Wraps a conference SDK behind the ILianMai config, init, room and volume interfaces as a
 * five-state machine (UNINIT, IDLE, ENTERING_ROOM, IN_ROOM, EXITING_ROOM). Public calls check the
 * state on the caller's thread and post the SDK work to QueueHandler; enterRoom and exitRoom also
 * set the ENTERING_ROOM or EXITING_ROOM state before posting. Join, leave and error results arrive
 * through an anonymous MiConferenceCallback, which hops to the main thread to set the final state
 * and notify registered onRoomState listeners. Joining turns on audio, speaker and mic, reapplies
 * the peer volume saved through LianMaiUtils and caps the music stream. setAppId must have stored
 * a numeric id before init's queued task runs.
 */
package com.lanmera.mi_lianmai;

import android.content.Context;
import android.media.AudioManager;

import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.lianmai.bean.RoomInfo;
import com.lanmera.lianmai.protocol.ILianMai;
import com.lanmera.lianmai.protocol.ILianMaiListener;
import com.xiaomi.conferencemanager.ConferenceManager;
import com.xiaomi.devicemanager.DeviceManager;
import com.xiaomi.utils.SystemUtil;

import java.util.ArrayList;

public class IMILianMaiImpl implements ILianMai.ILianMaiConfig, ILianMai.ILianMaiInit, ILianMai.ILianMaiRoom,
        ILianMai.ILianMaiVolume {
    private static final String TAG = "IMILianMaiImpl";
    public static final int PEER_VOLUME_MAX = 200;
    public static final int PEER_VOLUME_MIN = 0;
    /**
     * Fraction of the music stream's maximum that handleInDoor caps the current music volume to on
     * joining.
     */
    private static final float MAX_SPEAKER_WHEN_IN_ROOM = .3f;

    /**
     * Set once by init and not cleared by destroy, so after destroy enterRoom gets past its
     * context check and fails on the null managers instead.
     */
    private Context mContext;
    private ConferenceManager mConferenceManager;
    private DeviceManager mDeviceManager;
    private MiConferenceCallback mMiConferenceCallback;

    private enum State {
        UNINIT, IDLE, ENTERING_ROOM, IN_ROOM, EXITING_ROOM
    }
    /**
     * Volatile and read or written only through synchronized helpers; init and destroy change it
     * only inside their queued tasks, so the state lags those calls.
     */
    private volatile State state = State.UNINIT;

    /**
     * Created in init's queued task and nulled in destroy's, so listeners registered before init's
     * task has run or after destroy are dropped without notice.
     */
    private ArrayList<ILianMaiListener> mILianMaiListeners;

    @Override
    public synchronized void init(Context appCtx, String userId) {
        Logger.log(TAG, "init() - " + appCtx);

        // The state turns IDLE only when the queued task runs, so a second init before then passes
        // this check; the null checks inside the task then reuse the managers already built.
        if (!isState(State.UNINIT)) return;

        if (appCtx == null) {
            return;
        }

        mContext = appCtx;

        QueueHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Integer.valueOf throws NumberFormatException if setAppId has not stored a
                // numeric string by the time this task runs.
                SystemUtil.Init(mContext, Integer.valueOf(Config.SDKAPPID));

                if (mDeviceManager == null) {
                    mDeviceManager = new DeviceManager();
                    mDeviceManager.constructDeviceManager(mContext);
                }

                if (mConferenceManager == null) {
                    mConferenceManager = new ConferenceManager();
                    // Audio devices are started by handleInDoor after the joined event rather than
                    // by the conference manager itself.
                    mConferenceManager.setAutoStartDevice(false);
                    if (mMiConferenceCallback == null) {
                        mMiConferenceCallback = new MiConferenceCallback() {
                            @Override
                            public void onJoin(String s) {
                                super.onJoin(s);
                                Logger.log(TAG, "onJoin");
                            }

                            @Override
                            public void onLeave(String s) {
                                super.onLeave(s);
                                Logger.log(TAG, "onLeave");
                            }

                            @Override
                            public void onConferenceJoined() {
                                super.onConferenceJoined();
                                Logger.log(TAG, "onConferenceJoined");
                                // Runs on the callback's thread before the success notice is
                                // posted, so audio, mic and volumes are set up before the state
                                // becomes IN_ROOM.
                                handleInDoor();

                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onEnterRoomSuccessEx();
                                    }
                                });
                            }

                            @Override
                            public void onConferenceLeaved(ConferenceManager.EngineErrorTypeT engineErrorTypeT) {
                                super.onConferenceLeaved(engineErrorTypeT);
                                Logger.log(TAG, "onConferenceLeaved");

                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onExitRoomEx();
                                    }
                                });
                            }

                            @Override
                            public void onError(String s, ConferenceManager.EngineErrorTypeT engineErrorTypeT) {
                                super.onError(s, engineErrorTypeT);
                                Logger.log(TAG, "onError + s = " + s);

                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any engine error, including one after a successful join,
                                        // goes through the enter-fail path, which sets the state
                                        // back to IDLE and calls onEnterRoomFail.
                                        onEnterRoomFailEx(s);
                                    }
                                });
                            }
                        };
                    }
                    mConferenceManager.init(mContext, mDeviceManager.getInstance(), userId, mMiConferenceCallback);
                }

                if (mILianMaiListeners == null) {
                    mILianMaiListeners = new ArrayList<ILianMaiListener>(0);
                }

                updateState(State.IDLE);
            }
        });
    }

    @Override
    public synchronized void destroy() {
        Logger.log(TAG, "destroy()");

        if (isState(State.UNINIT)) return;

        // Leaves a joined room first, so its leave task is posted before the teardown task below;
        // the audio device is stopped in that teardown task only if the state is IN_ROOM when it
        // runs.
        exitRoom();

        QueueHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mConferenceManager != null) {
                    mConferenceManager.destroy();
                    mConferenceManager = null;
                }

                if (mDeviceManager != null) {
                    if (isInRoom()) {
                        mDeviceManager.stopAudioDevice();
                    }
                    mDeviceManager.destructDeviceManager();
                    mDeviceManager = null;
                }

                if (mILianMaiListeners != null) {
                    mILianMaiListeners.clear();
                    mILianMaiListeners = null;
                }

                if (mMiConferenceCallback != null) {
                    mMiConferenceCallback = null;
                }

                SystemUtil.UnInit();

                updateState(State.UNINIT);
            }
        });
    }

    @Override
    public synchronized void setAppVersion(String config) {

    }

    @Override
    public synchronized void registerLianMaiListener(ILianMaiListener listener) {
        // Ignored while the list is null, that is before init's task has run or after destroy;
        // duplicates are kept and each copy is notified.
        if (mILianMaiListeners != null && listener != null) {
            synchronized (mILianMaiListeners) {
                mILianMaiListeners.add(listener);
            }
        }
    }

    @Override
    public synchronized void unregisterLianMaiListener(ILianMaiListener listener) {
        if (mILianMaiListeners != null && listener != null) {
            synchronized (mILianMaiListeners) {
                // Removes only the first matching entry, so a listener registered twice is still
                // notified once.
                mILianMaiListeners.remove(listener);
            }
        }
    }

    @Override
    public synchronized void unregisterAllLianMaiListeners() {
        if (mILianMaiListeners != null) {
            synchronized (mILianMaiListeners) {
                mILianMaiListeners.clear();
            }
        }
    }

    @Override
    public synchronized void enterRoom(final RoomInfo roomInfo) {
        // Only the first two checks report onEnterRoomFail; a non-IDLE state, a null roomInfo or
        // an existing room make the call return silently.
        if (mContext == null) {
            Logger.log(TAG, "enterRoom() : context null, return.");
            onEnterRoomFailEx("CONTEXT_NULL");
            return;
        }

        if (mConferenceManager == null || mDeviceManager == null) {
            Logger.log(TAG, "enterRoom() : mDeviceManager || mConferenceManager null, return.");

            onEnterRoomFailEx("ITMG_CONTEXT_NULL");
            return;
        }

        if (!isState(State.IDLE)) {
            Logger.log(TAG, "enterRoom() : state not idle, return.");
            return;
        }

        if (roomInfo == null) {
            Logger.log(TAG, "enterRoom() : roomInfo 等于 null");
            return;
        }

        if (isInRoom()) {
            Logger.log(TAG, "enterRoom() : in room");
            return;
        }

        Logger.log(TAG, "enterRoom() success");

        final String conference = roomInfo.roomId;
        final String signalingserver = roomInfo.signalingserver;
        final String turnserver = roomInfo.turnserver;

        Logger.log(TAG, "conference = " + conference);
        Logger.log(TAG, "signalingserver = " + signalingserver);
        Logger.log(TAG, "turnserver = " + turnserver);
        Logger.log(TAG, "isCaller = " + roomInfo.isCaller());

        // Set before posting so a second enterRoom is rejected by the IDLE check; IN_ROOM or IDLE
        // follows later from the callback's joined or error event.
        updateState(State.ENTERING_ROOM);

        QueueHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // roomInfo's userId and tuserId are read when this task runs, not when enterRoom
                // was called.
                mConferenceManager.joinRoom(conference, signalingserver, "80",
                        false, true, true,
                        roomInfo.userId, roomInfo.tuserId, turnserver, ConferenceManager.ConferenceManagerRole.CLIENT_ROLE_AUDIENCE);
            }
        });
    }

    @Override
    public synchronized void exitRoom() {
        if (mConferenceManager != null) {
            final boolean isInRoom = isInRoom();
            Logger.log(TAG, "exitRoom() --> isInRommd " + isInRoom);
            // Only an IN_ROOM session is left; a call while ENTERING_ROOM does nothing. IDLE is
            // restored later by onConferenceLeaved through onExitRoomEx.
            if (isInRoom) {
                updateState(State.EXITING_ROOM);
                QueueHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(isInRoom){
                            mDeviceManager.stopAudioDevice();
                        }
                        mConferenceManager.leaveRoom();
                    }
                });
            }
        }
    }

    @Override
    public synchronized boolean isInRoom() {
        return getState() == State.IN_ROOM;
    }

    @Override
    public synchronized boolean isIdle() {
        return getState() == State.IDLE;
    }

    @Override
    public synchronized int getPeerVolume() {
        // Starts from the saved value, which is -1 if none was saved or the context is null, and
        // uses the device's live playout volume only while IN_ROOM with the context and both
        // managers present.
        int volume = LianMaiUtils.getPeerVolume(mContext);
        if (isInRoom() && mContext != null && mDeviceManager != null && mConferenceManager != null) {
            volume = mDeviceManager.getPlayoutVolume();
        }

        return volume;
    }

    @Override
    public synchronized int getPeerMaxVolume() {
        if (mDeviceManager != null && isInRoom()) {
            return mDeviceManager.getPlayoutMaxVolume();
        }

        // Fixed fallback of 200 outside a room or without a device manager.
        return PEER_VOLUME_MAX;
    }

    @Override
    public synchronized void setPeerVolume(int volume) {
        // Value to persist: the requested volume when in range, otherwise the playout maximum
        int peak = mDeviceManager != null ? mDeviceManager.getPlayoutMaxVolume() : PEER_VOLUME_MAX;
        // The range is checked against the fixed 0..200 constants, not the device maximum; e.g.
        // 120 keeps peak at 120, while 250 or -5 leaves it at the playout maximum (200 with no
        // device manager).
        if ((volume >= PEER_VOLUME_MIN) && (volume <= PEER_VOLUME_MAX)) {
            peak = volume;
        }

        // Outside IN_ROOM the call neither saves nor applies anything; the saved value is what
        // handleInDoor reapplies on the next join.
        if (mContext == null || !isInRoom() ||  mConferenceManager == null) {
            return;
        }

        Logger.log(TAG, "setPeerVolume() : volume = " + volume);
        LianMaiUtils.setPeerVolume(mContext, peak);

        mConferenceManager.setPlayoutVolume(peak);
    }

    @Override
    public synchronized void setAppId(String appId) {
        Config.SDKAPPID = appId;
    }

    @Override
    public synchronized void setAppKey(String appKey) {
        Config.SDKAPPKEY = appKey;
    }

    private synchronized void onEnterRoomSuccessEx() {
        // Keeps a repeated joined event from notifying listeners twice.
        if (!isState(State.IN_ROOM)) {
            updateState(State.IN_ROOM);

            if (mILianMaiListeners != null) {
                for (ILianMaiListener listener : mILianMaiListeners) {
                    if (listener != null && listener instanceof ILianMaiListener.onRoomState) {
                        ((ILianMaiListener.onRoomState) listener).onEnterRoomSuccess();
                    }
                }
            }
        }
    }

    private synchronized void onEnterRoomFailEx(String errorInfo) {
        updateState(State.IDLE);

        if (mILianMaiListeners != null) {
            for (ILianMaiListener listener : mILianMaiListeners) {
                if (listener instanceof ILianMaiListener.onRoomState) {
                    ((ILianMaiListener.onRoomState) listener).onEnterRoomFail(errorInfo);
                }
            }
        }
    }

    private synchronized void onExitRoomEx() {
        updateState(State.IDLE);

        if (mILianMaiListeners != null) {
            for (ILianMaiListener listener : mILianMaiListeners) {
                if (listener != null && listener instanceof ILianMaiListener.onRoomState) {
                    ((ILianMaiListener.onRoomState) listener).onExitRoom();
                }
            }
        }
    }

    private synchronized void handleInDoor() {
        if (mConferenceManager == null) {
            Logger.log(TAG, "handleInDoor() : mConferenceManager instance null, return.");
            return;
        }

        Logger.log(TAG, "handleInDoor()");

        mDeviceManager.startAudioDevice();
        mDeviceManager.setSpeaker(true);
        onEnableSpeakerEx();

        mConferenceManager.unMuteMicrophone();
        onEnableMicEx();

        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // E.g. a music maximum of 15 gives (int)(15 * .3) = 4, so a current volume of 10 is
            // lowered to 4 and one of 3 is left alone; the voice-call stream is then set to its
            // own maximum.
            int maxVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * MAX_SPEAKER_WHEN_IN_ROOM);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume > maxVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            }
            int voiceMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceMax, 0);
        }
    }

    private synchronized void onEnableSpeakerEx() {
        int peerVolume = LianMaiUtils.getPeerVolume(mContext);
        // A negative value, including the -1 returned when nothing was saved, leaves the
        // conference manager's playout volume unchanged.
        if (peerVolume < 0) {
            return;
        }

        if (mConferenceManager == null) {
            Logger.log(TAG, "onEnableSpeakerEx() : ITMGAudioCtrl null, return.");
            return;
        }

        Logger.log(TAG, "onEnableSpeakerEx() : set - " + peerVolume);
        mConferenceManager.setPlayoutVolume(peerVolume);
    }

    private synchronized void onEnableMicEx() {
        if (mConferenceManager == null) {
            Logger.log(TAG, "onEnableMicEx() : mConferenceManager null, return.");
            return;
        }

        if (mDeviceManager == null) {
            Logger.log(TAG, "onEnableMicEx() : mDeviceManager null, return.");
            return;
        }

        // Sets the microphone to the device's own maximum.
        int micPeak = mDeviceManager.getMicMaxVolume();
        mDeviceManager.setMicVolume(micPeak);
    }

    private synchronized State getState() {
        return state;
    }

    private synchronized void updateState(State newState) {
        Logger.log(TAG, "updateState() : old - " + state + ", new - " + newState);

        // Same-state updates are logged but change nothing and do not reach onStateChanged.
        if (state != newState) {
            State oldState = state;
            state = newState;
            onStateChanged(oldState, newState);
        }
    }

    private void onStateChanged(State oldState, State newState) {

    }

    private synchronized boolean isState(State value) {
        Logger.log(TAG, "isState() : state - " + state + ", value - " + value);

        return state == value;
    }

}
