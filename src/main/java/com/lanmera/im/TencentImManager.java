/*
 * Implements ImSession over the Tencent IM SDK singleton TIMManager. init reads the app id from
 * manifest meta-data, initializes the SDK and installs a user config that forwards status and
 * connection events to the ConnectionHolder's listeners. Login, logout and sending then go
 * straight to TIMManager, and the results are passed to the caller's callbacks. Incoming messages
 * flow through an ImMessageListener registered by setMessageReceiver, and outgoing ones are
 * converted by MessageConverter and sent in C2C conversations. getOnlineStateQuery returns null
 * and setForeground does nothing.
 */
package com.lanmera.im;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMLogListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.lanmera.im.convert.MessageConverter;
import com.lanmera.im.protocol.ConnectionHolder;
import com.lanmera.im.protocol.connection.ConnectCallback;
import com.lanmera.im.protocol.connection.DisconnectCallback;
import com.lanmera.im.protocol.session.ImSession;
import com.lanmera.im.protocol.session.OnlineStateQuery;
import com.lanmera.im.protocol.listener.ConnectionListener;
import com.lanmera.im.protocol.listener.StateListener;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.MessageStatusListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;

public class TencentImManager implements ImSession {
    /**
     * The listener currently registered with TIMManager, kept so it can be removed when a new
     * receiver is set.
     */
    private ImMessageListener messageReceiver = null;

    private TencentImManager() {
    }

    public static TencentImManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        public static TencentImManager instance = new TencentImManager();
    }

    /**
     * Returns the integer stored under the Tencent app id meta-data key, or -1 when the package
     * info cannot be read or the key is missing.
     */
    private int readAppId(Context context){
        String packageName = context.getPackageName();
        ApplicationInfo appInfo = null;
        try {
             appInfo = context.getPackageManager().
                    getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("TencentIMManager",e.getMessage());
        }
        int appId = -1;
        if(appInfo == null){
            Log.e("TencentIMManager","cannot read Tencent IM AppID from meta data!!!");
        }else{
            appId = appInfo.metaData.getInt("com.lanmera.tencent.im.APP_ID", -1);
        }
        return appId;
    }

    @Override
    public void init(Context appContext,final ConnectionHolder connectionHolder) {
        // MessageConverter gets the context first, even when the app id turns out to be invalid.
        MessageConverter.setAppContext(appContext);
        int appId = readAppId(appContext);
        // A negative id, such as the -1 from a failed read, skips SDK init and the user config,
        // and no error reaches the caller.
        if (appId >= 0) {
            TIMSdkConfig config = new TIMSdkConfig(appId)
                    .enableLogPrint(true)
                    .setLogLevel(TIMLogLevel.DEBUG)
                    .setLogListener(new TIMLogListener() {
                        @Override
                        public void log(int i, String s, String s1) {
                            Log.d("TencentIM", s+"->"+s1);
                        }
                    })
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/migo/im");
            // The user config is installed only after this SDK init call.
            TIMManager.getInstance().init(appContext.getApplicationContext(), config);
            setupUserConfig(connectionHolder);
        }
    }

    /**
     * Each event reads the listener from the holder at that moment rather than caching it, and a
     * null listener is skipped.
     */
    private void setupUserConfig(final ConnectionHolder connectionHolder) {
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // A forced offline and an expired signature both lead to the same onOffline call,
                // so the caller cannot tell them apart.
                StateListener listener = connectionHolder.getStateListener();
                if (listener != null) {
                    listener.onOffline();
                }
            }

            @Override
            public void onUserSigExpired() {
                StateListener listener = connectionHolder.getStateListener();
                if (listener != null) {
                    listener.onOffline();
                }
            }
        });
        userConfig.setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                ConnectionListener listener = connectionHolder.getConnectionListener();
                if (listener != null) {
                    listener.onConnected();
                }
            }

            @Override
            public void onDisconnected(int i, String s) {
                // A disconnection is reported as an error that carries the SDK's code and text.
                ConnectionListener listener = connectionHolder.getConnectionListener();
                if (listener != null) {
                    listener.onError(i, s);
                }
            }

            @Override
            public void onWifiNeedAuth(String s) {
                // A Wi-Fi authentication prompt is forwarded as onKicked with the SDK's string.
                ConnectionListener listener = connectionHolder.getConnectionListener();
                if (listener != null) {
                    listener.onKicked(s);
                }
            }
        });

        // The SDK keeps messages in local storage by default.
        TIMUserConfigMsgExt userConfigMsgExt = new TIMUserConfigMsgExt(userConfig);
        TIMManager.getInstance().setUserConfig(userConfigMsgExt);
    }

    /**
     * Returns null, so callers must check the result before querying online state.
     */
    @Override
    public OnlineStateQuery getOnlineStateQuery() {
        return null;
    }

    /**
     * Login passes params[0] as TIMManager.login's second argument, so params needs at least one
     * element. The result goes only to the listener; nothing is stored here.
     */
    @Override
    public void sendCustomMessage(String uid, final ConnectCallback listener, String... params) {
        TIMManager.getInstance().login(uid, params[0], new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onFailed(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onConnected();
                }
            }
        });
    }

    @Override
    public void setMessageReceiver(MessageFilter receiver) {
        // A null receiver is ignored and keeps any earlier one. Otherwise the previous wrapper is
        // removed first, so at most one listener from this class stays registered.
        if (receiver != null) {
            if (messageReceiver != null) {
                TIMManager.getInstance().removeMessageListener(messageReceiver);
            }
            messageReceiver = new ImMessageListener(receiver);
            TIMManager.getInstance().addMessageListener(messageReceiver);
        }
    }

    @Override
    public String summarize(BaseImMessage baseImMessage, final MessageStatusListener listener) {
        // Returned unchanged when no conversation is found, so an empty id means nothing was sent
        // and no callback will fire.
        String uid = "";
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, baseImMessage.getReceiverId());
        if (conversation != null) {
            TIMMessage message = MessageConverter.toTimMessage(baseImMessage);
            // The id is read before sending, so the caller has it right away.
            uid = message.getMsgId();
            conversation.sendMessage(message, new TIMValueCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // On success the message returned by the SDK is converted, so the listener
                    // gets a rebuilt BaseImMessage rather than the one passed in.
                    handleSent((TIMMessage) o);
                }

                @Override
                public void onError(int i, String s) {
                    if (listener != null) {
                        listener.onSendFailed(baseImMessage, i, s);
                    }
                }

                public void handleSent(TIMMessage message) {
                    if (listener != null) {
                        BaseImMessage sent = MessageConverter.toBaseImMessage(message);
                        listener.onStatusChanged(sent);
                    }
                }
            });
        }
        return uid;
    }

    @Override
    public void setForeground(boolean foreground) {
    }

    /**
     * Acts as logout and always calls TIMManager.logout, whether or not a login happened.
     */
    @Override
    public void setCallback(final DisconnectCallback listener) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onFailed(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Connected means the SDK reports a non-empty login user; connection listener events do
        // not change this.
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }
}
