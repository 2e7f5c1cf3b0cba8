package com.mi.mimsgsdk;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mi.mimsgsdk.callback.UploadImageCallback;
import com.mi.mimsgsdk.service.aidl.IGuidsStateCallback;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.utils.GlobalData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MiMsg SDK's client (not served on Maven Central). Its message server lives in
 * this process: init signs the user in, sendMessage hands the message to the receiver's client when
 * it is signed in (and keeps it until it signs in otherwise), presence answers 2 for a signed-in
 * user and 0 for others, and an image "upload" answers the file's own URL. A user's key (b2Token)
 * is replaced when the user signs in with a newer one, and a replaced key is refused as an invalid
 * key (70013), as the server answers a stale cached key. A user is signed in on one client at a
 * time: signing in on another client kicks the previous one (onEventKickedByServer). The answer to
 * a send, the delivery to the receiver and a kick run in order on the SDK's background thread
 * (GlobalData), as a network answer would; the other callbacks run on the calling thread.
 */
public class MsgSdkManager {

    private static final Map<String, MsgSdkManager> signedIn = new HashMap<>();
    private static final Map<String, List<MiMessage>> waiting = new HashMap<>();
    private static final Map<String, List<String>> keys = new HashMap<>();

    private static final int INVALID_KEY = 70013;

    private final Context context;
    private String userId;
    private IMXMsgCallback callback;
    private boolean background;

    public MsgSdkManager(Context context) {
        this.context = context;
    }

    /**
     * Signs the user in. An empty parameter is reported by its name, and a replaced key as invalid;
     * either signs nobody in.
     */
    public void init(String userId, String pubKey, String appId, String b2Token, String pid,
                     IMXMsgCallback callback) {
        this.callback = callback;
        String[] names = {"userId", "pubKey", "appId", "b2Token", "pid"};
        String[] values = {userId, pubKey, appId, b2Token, pid};
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.isEmpty(values[i])) {
                callback.onInitParamEmpty(names[i]);
                return;
            }
        }
        List<MiMessage> pending = null;
        MsgSdkManager kicked = null;
        boolean replaced;
        synchronized (MsgSdkManager.class) {
            List<String> used = keys.get(userId);
            if (used == null) {
                used = new ArrayList<>();
                keys.put(userId, used);
            }
            int at = used.indexOf(b2Token);
            replaced = at >= 0 && at < used.size() - 1;
            if (!replaced) {
                if (at < 0) {
                    used.add(b2Token);
                }
                this.userId = userId;
                MsgSdkManager previous = signedIn.put(userId, this);
                if (previous != null && previous != this) {
                    previous.userId = null;
                    kicked = previous;
                }
                pending = waiting.remove(userId);
            }
        }
        if (replaced) {
            callback.onEventInvalidKey(INVALID_KEY);
            return;
        }
        if (kicked != null) {
            final IMXMsgCallback told = kicked.callback;
            GlobalData.execute(new Runnable() {
                @Override
                public void run() {
                    told.onEventKickedByServer(1, System.currentTimeMillis(), "signed in on another client");
                }
            });
        }
        callback.onInitResult(new RetValue(0, "ok"));
        if (pending != null) {
            for (MiMessage message : pending) {
                callback.onReceiveMessage(1, message);
            }
        }
    }

    public void setBackGroud(boolean background) {
        this.background = background;
    }

    public void setCompressImageMaxsize(int maxSize) {
    }

    /**
     * Signs the user out; false when nobody was signed in on this client.
     */
    public boolean destroy() {
        synchronized (MsgSdkManager.class) {
            if (userId == null || signedIn.get(userId) != this) {
                return false;
            }
            signedIn.remove(userId);
            userId = null;
            return true;
        }
    }

    public void sendMessage(final int type, final MiMessage message, int timeoutMillis) {
        GlobalData.execute(new Runnable() {
            @Override
            public void run() {
                deliver(type, message);
            }
        });
    }

    private void deliver(int type, MiMessage message) {
        if (userId == null) {
            callback.onDataSendResponse(type, new RetValue(-1, "not signed in"), message);
            return;
        }
        MsgSdkManager receiver;
        synchronized (MsgSdkManager.class) {
            receiver = signedIn.get(message.to);
            if (receiver == null) {
                List<MiMessage> queue = waiting.get(message.to);
                if (queue == null) {
                    queue = new ArrayList<>();
                    waiting.put(message.to, queue);
                }
                queue.add(message);
            }
        }
        callback.onDataSendResponse(type, new RetValue(0, "ok"), message);
        if (receiver != null) {
            receiver.callback.onReceiveMessage(type, message);
        }
    }

    public void uploadImage(String path, UploadImageCallback uploadCallback) {
        File file = new File(path);
        if (file.isFile()) {
            uploadCallback.onResponse(new RetValue(0, file.toURI().toString()));
        } else {
            uploadCallback.onResponse(new RetValue(-1, "no such file " + path));
        }
    }

    public void getGuidsOnlineStateAsync(String[] userIds, IGuidsStateCallback stateCallback) {
        Map<String, Integer> states = new HashMap<>();
        synchronized (MsgSdkManager.class) {
            for (String id : userIds) {
                states.put(id, signedIn.containsKey(id) ? 2 : 0);
            }
        }
        try {
            stateCallback.onGuidsStateResponseSuccess(states);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
