package com.lanmera.message;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.TestApp;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.im.ImLoginController;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImMessageConverter;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.message.official.OfficialMessageManager;
import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.MsgSdkManager;
import com.mi.mimsgsdk.message.CustomBody;
import com.mi.mimsgsdk.message.TextBody;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.utils.GlobalData;
import com.mi.mimsgsdk.video.VideoBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;

/**
 * Test support for the message screens: the signed-in user 7 with IM, and other users' clients
 * that send to it through the IM stand-in.
 */
public final class MessageTestSupport {

    public static final String ME = "7";

    private MessageTestSupport() {
    }

    /**
     * Signs user 7 in as a login does, with the given friends (JSON objects of user/realFriends),
     * and waits until IM is connected and the friends are known.
     */
    public static void signIn(TestApp.Backend backend, String... friends) throws Exception {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Me\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
        backend.reply("/im/mixun/bind/account",
                "{\"code\":200,\"data\":{\"publicid\":\"p\",\"b2\":\"b\",\"guid\":\"7\",\"publickey\":\"k\",\"ret\":0}}");
        backend.reply("/user/realFriends", "{\"code\":200,\"data\":{\"list\":[" + String.join(",", friends) + "]}}");
        ImLoginController.getInstance().loginIm();
        FriendManager.getInstance().loadFriends();
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn()
                && FriendManager.getInstance().getFriendIds().size() == friends.length);
    }

    /**
     * Stores a text message that user 7 received from the sender the given seconds ago, as an
     * earlier session of the app left it.
     */
    public static void stored(String from, String text, int secondsAgo) {
        TextMessage message = new TextMessage();
        message.setId(from + "-" + text);
        message.setSenderId(from);
        message.setReceiverId(ME);
        message.setText(text);
        message.setCreateTime(System.currentTimeMillis() - secondsAgo * 1000L);
        message.setStatus(BaseImMessage.MESSAGE_STATUS_SUCCESS);
        ImManager.getInstance().saveMessage(message, false);
    }

    /**
     * Answers the home data with the one game, Darts (id 3, portrait).
     */
    public static void games(TestApp.Backend backend) {
        backend.reply("/intl/home/maindata", "{\"games\":[{\"gameId\":3,\"title\":\"Darts\","
                + "\"gameUrl\":\"http://127.0.0.1/darts\",\"gameSchema\":\"xgame://migo.com/game/3\","
                + "\"gameOrient\":1,\"gameJsSdk\":2}]}");
    }

    /**
     * The server's record of a Darts invitation between user 7 and user 8, as sent to user 7.
     */
    public static String record(String sessionId, long inviterId, int status, long createTime) {
        return "{\"sessionId\":\"" + sessionId + "\",\"gameId\":3,\"userId\":7,\"otherUserId\":8,\"inviterId\":"
                + inviterId + ",\"status\":" + status + ",\"createTime\":" + createTime
                + ",\"roomId\":\"room-" + sessionId + "\",\"lianmaiRoomId\":5}";
    }

    /**
     * The notice the server pushes to user 7 about the invitation record (type game_invitation,
     * game_invitation_success...).
     */
    public static String invitation(String type, String record) throws Exception {
        return new JSONObject().put("type", type).put("text", "Bo: Darts").put("placeholder", "")
                .put("content", record).toString();
    }

    /**
     * A user as user/detail and user/realFriends answer it.
     */
    public static String user(String id, String nickname, int relative) {
        return "{\"accountId\":\"" + id + "\",\"nickname\":\"" + nickname + "\",\"relative\":" + relative + "}";
    }

    /**
     * Another user's IM client, signed in on this machine.
     */
    public static final class Peer implements IMXMsgCallback {
        public final String id;
        private final MsgSdkManager sdk;
        private static final AtomicInteger IDS = new AtomicInteger();
        private final List<String> received = new ArrayList<>();

        public Peer(String id) {
            this.id = id;
            sdk = new MsgSdkManager(TestApp.app());
            sdk.init(id, "k", "1", "b", "p", this);
        }

        /**
         * Sends a text message to user 7.
         */
        public void say(String text) throws InterruptedException {
            say(text, 0);
        }

        /**
         * Sends a text message to user 7 as if it was sent the given seconds ago.
         */
        public void say(String text, int secondsAgo) throws InterruptedException {
            TextMessage message = new TextMessage();
            message.setSenderId(id);
            message.setReceiverId(ME);
            message.setText(text);
            MiMessage miMessage = ImMessageConverter.toMiMessage(message);
            miMessage.msgId = nextId();
            miMessage.sendTime -= secondsAgo;
            send(miMessage);
        }

        /**
         * Sends a picture (its uploaded url) to user 7.
         */
        public void sendImage(String url) throws InterruptedException {
            ImageMessage message = new ImageMessage();
            message.setSenderId(id);
            message.setReceiverId(ME);
            MiMessage miMessage = ImMessageConverter.toMiMessage(message);
            ((TextBody) miMessage.body).setText(url);
            miMessage.msgId = nextId();
            send(miMessage);
        }

        /**
         * A message id of its own (a real server gives every message one).
         */
        private static long nextId() {
            return System.currentTimeMillis() * 1000 + IDS.incrementAndGet();
        }

        /**
         * Sends and waits until user 7's client has taken the message.
         */
        private void send(MiMessage message) throws InterruptedException {
            sdk.sendMessage(1, message, 1500);
            CountDownLatch delivered = new CountDownLatch(1);
            GlobalData.execute(delivered::countDown);
            delivered.await(5, TimeUnit.SECONDS);
        }

        /**
         * Sends a server pass-through message (payload JSON) to user 7, as the backend pushes its
         * notices.
         */
        public void push(String payload) throws Exception {
            MiMessage message = new MiMessage();
            message.from = id;
            message.to = ME;
            message.msgId = nextId();
            message.sendTime = (int) (System.currentTimeMillis() / 1000);
            message.bodyType = 0;
            CustomBody body = new CustomBody();
            JSONObject data = new JSONObject().put("payLoad", payload);
            body.setData(new JSONObject().put("type", "server").put("data", data).toString().getBytes("UTF-8"));
            message.body = body;
            send(message);
        }

        @Override public void onInitResult(RetValue retValue) { }
        @Override public void onConnectionStateChanged(int state) { }
        /**
         * The texts (or image urls) of the text messages this user received, in order.
         */
        public synchronized List<String> received() {
            return new ArrayList<>(received);
        }

        @Override public synchronized boolean onReceiveMessage(int type, MiMessage message) {
            if (message.body instanceof TextBody) {
                received.add(((TextBody) message.body).text);
            }
            return true;
        }
        @Override public boolean onReceiveOldUserMessage(List<MiMessage> list) { return false; }
        @Override public boolean onReceiveOldGroupMessage(String groupId, List<MiMessage> list) { return false; }
        @Override public void onDataSendResponse(int type, RetValue retValue, MiMessage message) { }
        @Override public void onUploadVideoResponse(RetValue retValue, VideoBody videoBody) { }
        @Override public void onDownloadMediaFileResponse(int status, RetValue retValue) { }
        @Override public void onUploadLogsResponse(RetValue retValue) { }
        @Override public void onInitParamEmpty(String param) { }
        @Override public void onInternalErrorInfo(int code) { }
        @Override public void onLoginFailedInfo(int code) { }
        @Override public void onEventGetServiceToken() { }
        @Override public void onEventServiceTokenExpired() { }
        @Override public void onEventShouldCheckUpdate() { }
        @Override public void onEventInvalidPacket() { }
        @Override public void onEventKickedByServer(int type, long time, String msg) { }
        @Override public void onEventInvalidKey(int code) { }
    }

    /**
     * Waits until the official message store holds the count of messages.
     */
    public static void waitForOfficialMessages(int count) throws Exception {
        TestApp.waitFor(() -> OfficialMessageManager.getExecutor()
                .submit(() -> OfficialMessageManager.getMessageDao().getTotalCount()).get() == count);
    }

    /**
     * The texts of the shown text views of the list's row at the position, joined by "|".
     */
    public static String shownTexts(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        TestApp.waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        List<String> texts = new ArrayList<>();
        collectTexts(list.getLayoutManager().findViewByPosition(position), texts);
        return TextUtils.join("|", texts);
    }

    /**
     * The texts of the shown text views under the view.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The text of the view with the id in the list's row at the position.
     */
    public static String rowText(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not laid out", row);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
