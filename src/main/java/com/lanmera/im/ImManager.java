/*
 * Routes IM traffic between the app and one protocol client (ImSession): init() picks the client
 * and its AuthProvider, and login, send, logout and online checks then all go through that pair.
 * Login first gets signature strings from the AuthProvider, then hands them to the client, and
 * retries once without cache on code 70013. Outgoing messages pass through summarize(), which
 * stamps and stores them and updates their status from the client's callbacks; incoming messages
 * come back through accept(), the receiver set in init(). Every stored message goes through
 * saveMessage() into ImMsgDaoHelper, which writes off the caller's thread.
 */
package com.lanmera.im;

import android.content.Context;
import android.text.TextUtils;

import com.lanmera.common.db.entity.Message2;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.im.auth.AuthCallback;
import com.lanmera.im.auth.AuthProvider;
import com.lanmera.im.auth.MiAuthProvider;
import com.lanmera.im.auth.SigAuthProvider;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.listener2.ChatMessageDispatcher;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.im.listener2.GroupMessageDispatcher;
import com.lanmera.im.protocol.ConnectionHolder;
import com.lanmera.im.protocol.connection.ConnectCallback;
import com.lanmera.im.protocol.connection.DisconnectCallback;
import com.lanmera.im.protocol.session.ImSession;
import com.lanmera.im.protocol.session.OnlineStateQuery;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.MessageStatusListener;
import com.lanmera.im.protocol.message.MessageSummarizer;
import com.lanmera.im.protocol.message.SavableMessage;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;

public class ImManager implements MessageSummarizer, MessageFilter {

    private ImSession protocolClient = null;
    /**
     * Gets the messages of type 0 from accept(); those are not stored by this class.
     */
    private GroupMessageDispatcher chatListenerRegistry = new GroupMessageDispatcher();
    /**
     * Gets every message of a non-zero type from accept(), after it has been saved as received.
     */
    private ChatMessageDispatcher groupListenerRegistry = new ChatMessageDispatcher();
    /**
     * Set together with protocolClient in init(); while it is null, loginWithCache logs and
     * returns without calling its callback at all.
     */
    private AuthProvider authImpl = null;
    /**
     * Application context kept from init(); used for the network check and for every database
     * save.
     */
    private Context context;

    private ImManager() {
    }

    /**
     * Must run before any other call, because isLoggedIn, logout and the online send path use
     * protocolClient with no null check. setMessageReceiver(this) makes incoming messages arrive
     * through accept().
     */
    public void init(Context context, ConnectionHolder connectionHolder) {
        this.context = context;
        initDefaultProtocol(context, connectionHolder);
        protocolClient.setMessageReceiver(this);
    }

    private void initHelperProtocol(Context context, ConnectionHolder connectionHolder) {
        protocolClient = TencentImManager.getInstance();
        protocolClient.init(context, connectionHolder);
        authImpl = new SigAuthProvider();
    }

    /**
     * Sets the client and its auth provider as a pair; this is the pair init() uses.
     */
    private void initDefaultProtocol(Context context, ConnectionHolder connectionHolder) {
        protocolClient = MiImManager.getInstance();
        protocolClient.init(context, connectionHolder);
        authImpl = new MiAuthProvider();
    }

    public static ImManager getInstance() {
        return SingletonHolder.instance;
    }

    static class SingletonHolder {
        public static ImManager instance = new ImManager();
    }

    /**
     * Sends a message and returns its local id, which is also the key of its database row.
     * Offline, nothing is sent: the message is saved as failed and the listener gets onSendFailed
     * with code 0 at once, on the calling thread. Online, it is marked as sending, passed to the
     * client, then saved; the client's callbacks later save the final status under the same id.
     */
    @Override
    /**
     * send message
     *
     * @param message
     * @param listener
     * @return message local id
     */
    public String summarize(final BaseImMessage message, final MessageStatusListener listener) {
        String id;
        if (!NetworkUtils.isNetworkConnected(context)) {
            message.setStatus(BaseImMessage.MESSAGE_STATUS_FAILURE);
            message.setReceiverId(message.getReceiverId());
            message.setSelf(true);
            message.setCreateTime(System.currentTimeMillis());
            // Example: an offline send at 1500 ms with no id gets the id "1500", which is then its
            // row key.
            if (TextUtils.isEmpty(message.getId())) {
                message.setId(String.valueOf(System.currentTimeMillis()));
            }
            saveMessage(message, true);
            if (listener != null) {
                listener.onSendFailed(message, 0, "not network");
            }
            id = message.getId();
        } else {
            message.setSelf(true);
            message.setCreateTime(System.currentTimeMillis());
            // 发送中
            message.setStatus(BaseImMessage.MESSAGE_STATUS_SENDING);
            // 发送消息
            id = protocolClient.summarize(message, new MessageStatusListener() {
                @Override
                public void onSendFailed(BaseImMessage message1, int errCode, String errDesc) {
                    // message1 only decides whether anything is done; every update below is made
                    // on the captured message.
                    Logger.info("ImManager", String.format("send message fail ,errorcode=%d,fail desc=%s," +
                            "type=%d,summary=%s", errCode, errDesc, message.getType(), message.getSummary
                            ()));
                    if (message1 != null) {
                        if (TextUtils.isEmpty(message.getId())) {
                            message.setId(String.valueOf(System.currentTimeMillis()));
                        }
                        // Code 6011 is handled exactly like a success: the message is saved with
                        // the success status and the listener gets onStatusChanged rather than
                        // onSendFailed.
                        if (errCode == 6011) {
                            onStatusChanged(message);
                        } else {
                            synchronized (message) {
                                message.setStatus(BaseImMessage.MESSAGE_STATUS_FAILURE);
                                saveMessage(message, true);
                            }
                            if (listener != null) {
                                // The failure is posted to the main thread, while the success path
                                // below calls the listener on whatever thread the client's
                                // callback runs on.
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSendFailed(message, errCode, errDesc);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onStatusChanged(BaseImMessage baseImMessage) {
                    Logger.info("ImManager", String.format("send message success ,type=%d,summary=%s", message
                            .getType(), message.getSummary()));
                    if (baseImMessage != null) {
                        // Locked with the save of status 1 below, which a fast answer can overtake:
                        // that save then reads the final status of the same message.
                        synchronized (message) {
                            baseImMessage.setStatus(BaseImMessage.MESSAGE_STATUS_SUCCESS);
                            message.setStatus(BaseImMessage.MESSAGE_STATUS_SUCCESS);
                            // The client's result object takes the receiver and local id of the
                            // sent message, so the save below updates the same row instead of
                            // adding a new one.
                            baseImMessage.setReceiverId(message.getReceiverId());
                            if (!TextUtils.isEmpty(message.getId())) {
                                baseImMessage.setId(message.getId());
                            }
                            saveMessage(baseImMessage, true);
                        }
                        if (listener != null) {
                            listener.onStatusChanged(baseImMessage);
                        }
                    }
                }
            });
            // When the caller gave no id, the id the client returned is used, or else the current
            // time in ms; the value returned is this final id in every case.
            if (TextUtils.isEmpty(message.getId())) {
                if (!TextUtils.isEmpty(id)) {
                    message.setId(id);
                } else {
                    message.setId(String.valueOf(System.currentTimeMillis()));
                }
            }
            // Stores the message with status 1. The send callbacks save the same id with status 2
            // or 3; an answer that came first has set that status already, and is not overwritten.
            synchronized (message) {
                saveMessage(message, true);
            }
            id = message.getId();
        }
        return id;
    }

    @Override
    public boolean accept(BaseImMessage message) {
        // Null input is ignored. Type 0 only goes to chatListenerRegistry and is not saved; any
        // other type is first saved as received (unread unless it is a FriendMessage) and then
        // given to groupListenerRegistry.
        if (message != null) {
            // 接受到消息
            Logger.info("ImManager", String.format("receive message type=%d,summary=%s", message.getType
                    (), message.getSummary()));
            if (message.getType() == 0) {
                chatListenerRegistry.accept(message);
            } else {
                dispatchMessage(message);
                groupListenerRegistry.accept(message);
            }
        }
        // Returns false whatever was done with the message.
        return false;
    }


    private void dispatchMessage(BaseImMessage m) {
        saveMessage(m, false);
    }

    /**
     * Only SavableMessage instances are stored; others are dropped with no notice. The read flag
     * is 1 for a FriendMessage or a sent message and 0 for a received one, and the message's
     * current status goes into the row. The write is queued by ImMsgDaoHelper, which keeps read at
     * 1 if the stored row already had it.
     */
    public void saveMessage(final BaseImMessage message, boolean isSend) {
        if (message instanceof SavableMessage) {
            SavableMessage savableMessage = (SavableMessage) message;
            final Message2 data = savableMessage.getSaveData();
            if (message instanceof FriendMessage) {
                data.setRead(1);
            } else {
                data.setRead(isSend ? 1 : 0);
            }
            data.setStatus(message.getStatus());
            ImMsgDaoHelper.saveMessage(context, data);

        }

    }

    /**
     * Null until init() has run.
     */
    public OnlineStateQuery getProtocol() {
        return protocolClient == null ? null : protocolClient.getOnlineStateQuery();
    }

    public void addChatListener(TypedMessageListener listener) {
        chatListenerRegistry.addListener(listener);
    }

    public void addGroupListener(TypedMessageListener listener) {
        groupListenerRegistry.addListener(listener);
    }

    public void removeGroupListener(TypedMessageListener listener){
        groupListenerRegistry.removeListener(listener);
    }

    public void login(final String userid, final ConnectCallback callback) {
        loginWithCache(userid, true, callback);
    }

    /**
     * useCache is passed on to the AuthProvider. With it true, a connect failure of code 70013
     * starts the whole login again with useCache false, and only that second attempt reports to
     * the callback. Example: login(u) fails with 70013, loginWithCache(u, false) runs, fails with
     * 70013 again, and callback.onFailed(70013, ...) is called once.
     */
    public void loginWithCache(final String userid, final boolean useCache,
                               final ConnectCallback callback) {
        Logger.info("ImManager", String.format("userid =%s start login", userid));
        if (authImpl == null) {
            Logger.error("ImManager", String.format("imAuth impl not init!"));
            return;
        }
        //1. 获取usersig
        authImpl.applyAuth(context, userid, useCache, new AuthCallback() {
            @Override
            public void onResponse(String... sigs) {
                Logger.info("ImManager", String.format("userid =%s get sig success,sig =%s", userid, sigs.toString()));
                // 登录IM
                ConnectCallback xgameCallback = new ConnectCallback() {
                    @Override
                    public void onFailed(int errCode, String errDesc) {
                        Logger.info("ImManager", String.format("userid =%s,login fail,error code=%d," +
                                "error =%s", userid, errCode, errDesc));
                        //使用缓存登录返回70013时,不使用缓存重新登录
                        if (errCode == 70013 && useCache) {
                            loginWithCache(userid, false, callback);
                            Logger.info("ImManager", String.format("userid =%s,login fail,so retry login " +
                                    "without cache", userid));
                            return;
                        }
                        if (callback != null) {
                            callback.onFailed(errCode, errDesc);
                        }
                    }

                    @Override
                    public void onConnected() {
                        Logger.info("ImManager", String.format("userid=%s,login success!", userid));
                        if (callback != null) {
                            callback.onConnected();
                        }

                        // The contact service is started after the caller's onConnected, and only
                        // while it reports not ready.
                        if (!ContactService.getInstance().isReady()) {
                            ContactService.getInstance().init();
                        }
                    }
                };
                // The signatures go to the client through sendCustomMessage, which is how this
                // class starts the connection; its result comes back in xgameCallback.
                protocolClient.sendCustomMessage(userid, xgameCallback, sigs);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Logger.info("ImManager", String.format("userid =%s get sig fail,error code =%d,error desc =%s"
                        , userid, errCode, errDesc));
                // A failure to get signatures reaches the caller as the same onFailed as a connect
                // failure, told apart only by its code.
                if (callback != null) {
                    callback.onFailed(errCode, errDesc);
                }

            }
        });
    }

    /**
     * The cached auth is cleared before the client is given the callback.
     */
    public void logout(DisconnectCallback callback) {
        clearAuth();
        protocolClient.setCallback(callback);

    }

    public void clearAuth() {
        if (authImpl != null) {
            authImpl.clearAuth(context);
        }

    }

    /**
     * True while the client reports a connection; ImLoginController.loginIm uses it to skip a
     * second login.
     */
    public boolean isLoggedIn() {
        return protocolClient.isConnected();
    }

    /**
     * 用于上报app的前后台状态
     */
    public void setOnline(boolean isOnline) {
        // The foreground state is only reported over a live connection; calls made while
        // disconnected are dropped, not queued.
        if (protocolClient != null && protocolClient.isConnected()) {
            protocolClient.setForeground(isOnline);
        }
    }
}
