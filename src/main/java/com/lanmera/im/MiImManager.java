/*
 * Implements ImSession over MsgSdkManager as a singleton. Login is asynchronous: sendCustomMessage
 * stores the ConnectCallback and starts sdkManager.init on an AsyncTask. The inner MiMsgCallback
 * later reports the result, sets initialized, and routes incoming messages to the MessageFilter.
 * Outgoing messages are converted by ImMessageConverter, recorded in pendingMessages by message
 * id, and resolved when the SDK's send response for that id arrives; image messages are uploaded
 * before that step. Expired service tokens and server kicks reach the ConnectionHolder's
 * StateListener as onOffline.
 */
package com.lanmera.im;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.ArrayMap;
import android.util.Log;

import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.MsgSdkManager;
import com.mi.mimsgsdk.callback.UploadImageCallback;
import com.mi.mimsgsdk.message.TextBody;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.utils.GlobalData;
import com.mi.mimsgsdk.video.VideoBody;
import com.lanmera.im.protocol.ConnectionHolder;
import com.lanmera.im.protocol.connection.ConnectCallback;
import com.lanmera.im.protocol.connection.DisconnectCallback;
import com.lanmera.im.protocol.session.ImSession;
import com.lanmera.im.protocol.session.OnlineStateQuery;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.MessageStatusListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;

import java.util.List;

/**
 * ImSession backed by MsgSdkManager. init must run before any other call, because sdkManager is
 * only created there. The value read into appId is also used when logging in.
 */
public class MiImManager implements ImSession {

    private MsgSdkManager sdkManager;
    private MessageFilter messageReceiver=null;
    /**
     * Sends awaiting an SDK response, keyed by MiMessage.msgId. onDataSendResponse removes each
     * entry as it handles it, so a listener is called at most once from there.
     */
    private ArrayMap<Long,PendingMessage> pendingMessages = new ArrayMap<Long, PendingMessage>(4);
    /**
     * Read from manifest meta-data in init. It is -1 when it cannot be read, and in that case the
     * string "-1" is passed to the SDK at login.
     */
    private int appId;
    OnlineStateQuery onlineStateQuery = null;
    /**
     * Set by a successful onInitResult and cleared on logout. isConnected returns it, and it also
     * stops onConnected from being sent twice.
     */
    private boolean initialized=false;

    /**
     * Receives the login result. Each sendCustomMessage call replaces it, so only the latest
     * caller is told.
     */
    private ConnectCallback loginListener = null;
    /**
     * Set in init. Its StateListener is told when the service token expires or the server kicks
     * the user.
     */
    private ConnectionHolder sessionListener = null;

    private MiImManager() {
    }

    /**
     * The holder class delays creating the instance until the first call, and class initialization
     * ensures it is created once.
     */
    public static MiImManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static MiImManager instance = new MiImManager();
    }

    /**
     * Runs sdkManager.init off the main thread. The arguments pass through execute in this order
     * and are read back by index in doInBackground, so the two orders must match. The result
     * arrives later through MiMsgCallback, not from this method.
     */
    public void initSdk( String userId, String pubKey, String appId, String b2Token, String pid) {
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                sdkManager.init(params[0], params[1], params[2], params[3], params[4], new MiMsgCallback());
                return null;
            }
        };
        logMessage(String.format("userid is %s,\npubkey is %s,\nappId is %s,\nb2Token is %s,\npid is %s",
                userId, pubKey, appId, b2Token, pid));
        task.execute(userId, pubKey, appId, b2Token, pid);
    }

    @Override
    public void init(Context context,ConnectionHolder sessionListener) {
        this.sessionListener = sessionListener;
        this.appId = readAppId(context);
        GlobalData.initialize(context, appId);
        sdkManager = new MsgSdkManager(context);
    }

    /**
     * Looks up this package's own ApplicationInfo with meta-data and returns the integer stored
     * under the app id key. It returns -1 when the lookup fails or the key is absent.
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
            Log.e("ImManager",e.getMessage());
        }
        int appId = -1;
        if(appInfo == null){
            Log.e("ImManager","cannot read Tencent IM AppID from meta data!!!");
        }else{
            appId = appInfo.metaData.getInt("com.lanmera.mi.im.APP_ID", -1);
        }
        return appId;
    }

    /**
     * Acts as login. params must hold at least three values, read as pubKey, b2Token and pid in
     * that order; otherwise indexing throws ArrayIndexOutOfBoundsException. The app id comes from
     * init, not from the caller.
     */
    @Override
    public void sendCustomMessage(String uid, ConnectCallback listener, String... params) {
        String pubKey = params[0];
        String appId = String.valueOf(this.appId);
        String b2Token = params[1];
        String pid = params[2];
        this.loginListener = listener;
        initSdk(uid,pubKey,appId,b2Token,pid);
    }

    @Override
    public OnlineStateQuery getOnlineStateQuery() {
        // Created on first use and holds the sdkManager present at that moment, so call this after
        // init.
        if(onlineStateQuery == null){
            onlineStateQuery = new OnlineStateQuerier(sdkManager);
        }
        return onlineStateQuery;
    }

    /**
     * The SDK gets the opposite flag: foreground true becomes setBackGroud(false). Each call
     * starts its own thread, so nothing fixes the order in which calls made close together reach
     * the SDK.
     */
    @Override
    public void setForeground(final boolean foreground) {
        logMessage("turn foreground is "+foreground);
        Thread thread = new Thread(){
            @Override
            public void run() {

                sdkManager.setBackGroud(!(foreground));
            }
        };
        thread.start();
    }

    /**
     * Acts as logout. destroy only runs after a successful init; otherwise the listener still gets
     * onDisconnected. If init never ran, nothing happens and the listener is not called.
     * initialized is cleared even when destroy fails.
     */
    @Override
    public void setCallback(DisconnectCallback listener) {
        boolean success = true;
        if(sdkManager != null){
            if(initialized) {
                success = sdkManager.destroy();
            }
            if(listener!=null) {
                if (success) {
                    listener.onDisconnected();
                } else {
                    listener.onFailed(-1, "logout fail");
                }
            }
            initialized = false;
        }
    }

    @Override
    public boolean isConnected() {
        // True only between a successful SDK init and logout. onConnectionStateChanged only logs,
        // so connection changes alone do not alter it.
        return initialized;
    }

    @Override
    public void setMessageReceiver(MessageFilter receiver) {
        this.messageReceiver = receiver;
    }

    @Override
    public String summarize(final BaseImMessage message, final MessageStatusListener listener) {
        final MiMessage miMessage = ImMessageConverter.toMiMessage(message);
        if(miMessage == null){
            return null;
        }
        // Image messages are uploaded first and only registered as pending once the upload
        // succeeds. The returned id is valid immediately; an upload failure is reported to the
        // listener as a send failure.
        if(message instanceof ImageMessage){
            sendImageMessage(message, miMessage, listener);
        }else {
            pendingMessages.put(miMessage.msgId,new PendingMessage(message,listener));
            sdkManager.sendMessage(1, miMessage, 1500);
        }
        return String.valueOf(miMessage.msgId);
    }

    private void sendImageMessage(final BaseImMessage message, final MiMessage miMessage, final MessageStatusListener listener) {
        // The message's url is uploaded as a local path. On success, the returned url replaces the
        // text of the MiMessage body, which must be a TextBody for the cast to work.
        String path = ((ImageMessage)message).getUrl();
        sdkManager.uploadImage(path, new UploadImageCallback() {
            @Override
            public void onResponse(RetValue retValue) {
                if (retValue.retCode == 0) {
                    String url = retValue.retMsg;
                    logMessage("upload image success,url is " + url);
                    final TextBody textBody = ((TextBody) miMessage.body);
                    textBody.setText(url);
                    // 发送
                    pendingMessages.put(miMessage.msgId,new PendingMessage(message,listener));
                    sdkManager.sendMessage(1, miMessage, 1500);
                } else {
                    logMessage("uploadImage fail,code = " + retValue.retCode
                            + ",msg=" + retValue.retMsg);
                    listener.onSendFailed(message, retValue.retCode, retValue.retMsg);
                }
            }
        });
    }

    /**
     * Receives every SDK event. Only init results, incoming messages, send responses and the
     * login, key, token and kick events change state or reach listeners; the rest only log or do
     * nothing.
     */
    private class MiMsgCallback implements IMXMsgCallback {


        @Override
        public void onInitResult(RetValue retValue) {
            logMessage("onInitResult code" + retValue.retCode + ",msg->" + retValue.retMsg);
            if(retValue.retCode==0){
                // onConnected fires only on the first success after startup or logout. A repeated
                // success while initialized stays silent.
                if(!initialized && loginListener != null){
                    loginListener.onConnected();
                }
                initialized = true;

                sdkManager.setCompressImageMaxsize(2073600);
            }
        }

        @Override
        public void onConnectionStateChanged(int i) {
            logMessage("onConnectionStateChanged state=" + i);
        }

        @Override
        public boolean onReceiveMessage(int type, MiMessage message) {
            // Only type 1 is converted and delivered. Other types and null messages are
            // acknowledged with true and dropped.
            if(type != 1 || message == null){
                return true;
            }
            logMessage("onReceiveMessage from=" + message.from + ",type=" + message.bodyType);
            BaseImMessage imMessage = ImMessageConverter.fromMiMessage(message);
            if(messageReceiver != null){
                messageReceiver.accept(imMessage);
            }
            return true;
        }

        @Override
        public boolean onReceiveOldUserMessage(List<MiMessage> list) {
            int count = 0;
            if(list != null){
                count = list.size();
            }
            // Old user messages are only counted for the log; none reach the receiver.
            logMessage("onReceiveOldUserMessage list size is "+count);
            return false;
        }

        @Override
        public boolean onReceiveOldGroupMessage(String groupId, List<MiMessage> list) {
            return false;
        }

        @Override
        public void onDataSendResponse(int type, RetValue retValue, MiMessage message) {
            logMessage("onDataSendResponse code" + retValue.retCode + ",msg->" + retValue.retMsg);
            if(type == 1){
                // Removing by msgId finds the caller and also means a later response for the same
                // id finds nothing and is only logged. On success the listener gets back the
                // original BaseImMessage, not one rebuilt from the SDK message.
                PendingMessage pendingMessage = pendingMessages.remove(message.msgId);
                if(pendingMessage != null){
                    if(retValue.retCode == 0){// 发送成功
                        pendingMessage.callback.onStatusChanged(pendingMessage.message);
                    }else{
                        pendingMessage.callback.onSendFailed(pendingMessage.message,retValue.retCode,retValue.retMsg);
                    }
                }else{
                    logMessage("send message response but on callback:");
                }
            }
        }

        @Override
        public void onUploadVideoResponse(RetValue retValue, VideoBody videoBody) {

        }

        @Override
        public void onDownloadMediaFileResponse(int status, RetValue retValue) {

        }

        @Override
        public void onUploadLogsResponse(RetValue retValue) {

        }

        /**
         * When an init parameter is missing, its name becomes the failure message, with code -1.
         */
        @Override
        public void onInitParamEmpty(String param) {
            if(loginListener != null){
                loginListener.onFailed(-1,param);
            }
        }

        @Override
        public void onInternalErrorInfo(int i) {
            logMessage("onInternalErrorInfo code is "+i);
        }

        /**
         * Login failures report -1 and carry the SDK code only in the text. onEventInvalidKey
         * below passes its code through as the error code.
         */
        @Override
        public void onLoginFailedInfo(int i) {
            logMessage("onLoginFailedInfo code is "+i);
            if(loginListener != null){
                loginListener.onFailed(-1,"unknown error,code is "+i);
            }
        }

        @Override
        public void onEventGetServiceToken() {
            logMessage("onEventGetServiceToken");
        }

        @Override
        public void onEventServiceTokenExpired() {
            logMessage("onEventServiceTokenExpired");
            // Token expiry and server kicks report onOffline, but initialized is left unchanged,
            // so isConnected still returns true until setCallback runs.
            if(sessionListener!=null){
                sessionListener.getStateListener().onOffline();
            }
        }

        @Override
        public void onEventShouldCheckUpdate() {
            logMessage("onEventShouldCheckUpdate");
        }

        @Override
        public void onEventInvalidPacket() {
            logMessage("onEventInvalidPacket");
        }

        @Override
        public void onEventKickedByServer(int i, long l, String s) {
            logMessage("onEventKickedByServer");
            if(sessionListener != null){
                sessionListener.getStateListener().onOffline();
            }
        }

        @Override
        public void onEventInvalidKey(int i) {
            logMessage("onEventInvalidKey code is "+i);
            if(loginListener != null){
                loginListener.onFailed(i,"invalid key "+i);
            }
        }

    }

    // Logging is disabled.
    private void logMessage(String text) {
    }

    /**
     * Pairs an outgoing message with the listener to notify. The listener later receives this same
     * message object.
     */
    private static class PendingMessage {
        private BaseImMessage message;
        private MessageStatusListener callback;

        public PendingMessage(BaseImMessage message, MessageStatusListener callback) {
            this.message = message;
            this.callback = callback;
        }
    }
}
