/*
 * Holds the helpers shared by the IM tests. phoneLogin drives the real phone login screen with a
 * queued login answer and waits until the screen finishes. conversation and sessions turn the
 * store's callback queries into blocking calls. SendResults queues a sender's status callbacks as
 * strings. Peer is a second IM client, with its own user id and key, that sends and receives
 * through the app's message converter. Each blocking helper waits at most thirty seconds, and
 * fails the test with a message rather than hanging.
 */
package com.lanmera.im;

import android.Manifest;
import android.os.RemoteException;
import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.im.protocol.callback.MessageItem;
import com.lanmera.im.protocol.message.MessageStatusListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.CustomMessage;
import com.lanmera.migo.R;
import com.lanmera.usercenter.login.activity.PhoneLoginActivity;
import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.MsgSdkManager;
import com.mi.mimsgsdk.service.aidl.IGuidsStateCallback;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.video.VideoBody;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the IM: signing in through the phone login screen, and another user's phone
 * on the IM stand-in.
 */
public final class ImTestSupport {

    /**
     * The bind path. Tests queue answers on it, and count or take the requests the app makes to
     * it.
     */
    public static final String BIND = "/im/mixun/bind/account";

    private ImTestSupport() {
    }

    /**
     * The answer of im/mixun/bind/account with the given key (b2).
     */
    public static String bindAnswer(String key) {
        // Public id p31 and public key pk31 belong to user 31; for example, bindAnswer("k1") puts
        // k1 in b2.
        return "{\"code\":200,\"data\":{\"ret\":0,\"publicid\":\"p31\",\"b2\":\"" + key
                + "\",\"publickey\":\"pk31\"}}";
    }

    /**
     * Signs user 31 in through the phone login screen, the backend answering the login.
     */
    public static void phoneLogin(TestApp.Backend backend) throws Exception {
        // The permission is granted before the login screen opens.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PhoneLoginActivity screen = Screens.open("xgame://migo.com/phonelogin", PhoneLoginActivity.class);
        // Queued before the click, so the login request finds it; its token tk31 is the one later
        // bind requests must carry.
        backend.reply("/login/phone", "{\"code\":200,\"data\":{\"token\":\"tk31\",\"newUser\":false,"
                + "\"user\":{\"id\":31,\"nickname\":\"Asha\"}}}");
        ((EditText) screen.findViewById(R.id.input_phone)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.input_verification)).setText("123456");
        screen.findViewById(R.id.login).performClick();
        // Returns once the login screen finishes. Callers wait separately for the IM sign-in.
        TestApp.waitFor(screen::isFinishing);
    }

    /**
     * The stored messages between the two users, newest first, read through the app's own query
     * after the writes queued before it.
     */
    public static List<BaseImMessage> conversation(String my, String other) throws InterruptedException {
        // The latch hands the callback's result back to the waiting test thread.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array, because the lambda cannot assign a local variable that is not
        // effectively final.
        final List[] rows = new List[1];
        ImMsgDaoHelper.queryMessages(TestApp.app(), my, other, Long.MAX_VALUE, 20, messages -> {
            rows[0] = messages;
            done.countDown();
        });
        // If no answer comes within 30 seconds, the test fails with this message instead of
        // returning null.
        assertTrue("no answer from the message store", done.await(30, TimeUnit.SECONDS));
        return rows[0];
    }

    /**
     * The user's conversations as the message list gets them, read after the writes queued before.
     */
    public static List<MessageItem> sessions(String my) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final List[] items = new List[1];
        ImMsgDaoHelper.querySessions(TestApp.app(), my, list -> {
            items[0] = list;
            done.countDown();
        });
        assertTrue("no answer from the message store", done.await(30, TimeUnit.SECONDS));
        return items[0];
    }

    /**
     * Records what the sender of messages is told, as "sent" or "failed CODE".
     */
    public static final class SendResults implements MessageStatusListener {
        /**
         * A blocking queue, so next can wait for a status that arrives on another thread.
         */
        private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onStatusChanged(BaseImMessage msg) {
            // Any status change is recorded as "sent", whatever the new status is.
            results.add("sent");
        }

        @Override
        public void onSendFailed(BaseImMessage msg, int errCode, String errMsg) {
            // For example, onSendFailed(msg, -1, text) records "failed -1".
            results.add("failed " + errCode);
        }

        public boolean hasNext() {
            // Checks without blocking or removing anything, so callers can poll until a result
            // exists.
            return !results.isEmpty();
        }

        public String next() throws InterruptedException {
            // poll returns null after 30 seconds, and the assertion turns that into a test
            // failure.
            String result = results.poll(30, TimeUnit.SECONDS);
            assertNotNull("the sender was told nothing", result);
            return result;
        }
    }

    /**
     * Another user's phone on the IM stand-in, running the app's own message format.
     */
    public static final class Peer implements IMXMsgCallback {
        public final String userId;
        /**
         * This client is separate from the app's ImManager, so both ends of a chat run in one
         * process.
         */
        public final MsgSdkManager client = new MsgSdkManager(TestApp.app());
        /**
         * Messages arrive through the callback; the queue hands them over to next.
         */
        private final LinkedBlockingQueue<MiMessage> received = new LinkedBlockingQueue<>();

        public Peer(String userId, String key) {
            this.userId = userId;
            // The public key and public id are built as "pk" and "p" plus the user id, matching
            // bindAnswer's pk31 and p31 for user 31.
            client.init(userId, "pk" + userId, "10002", key, "p" + userId, this);
        }

        /**
         * Sends the message as the app would, from this user to the given one.
         */
        public void send(BaseImMessage message, String to) {
            message.setSenderId(userId);
            message.setReceiverId(to);
            // Sent with type 1, which onReceiveMessage on the receiving peer asserts.
            client.sendMessage(1, ImMessageConverter.toMiMessage(message), 1500);
        }

        /**
         * Sends a pass-through message from the server with the payload, as the IM carries it.
         */
        public void sendServerMessage(String payload, String to) throws Exception {
            // For example, the payload x becomes {"type":"server","data":{"payLoad":"x"}}, sent as
            // a custom message.
            JSONObject data = new JSONObject().put("payLoad", payload);
            String json = new JSONObject().put("type", "server").put("data", data).toString();
            send(new CustomMessage().parseCustomMessageFromJson(json), to);
        }

        /**
         * The next message this user received, waiting up to thirty seconds (a loaded machine is slow).
         */
        public BaseImMessage next() throws InterruptedException {
            MiMessage message = received.poll(30, TimeUnit.SECONDS);
            assertNotNull("no message for " + userId, message);
            // Converted with the app's own converter, so tests compare app message types.
            return ImMessageConverter.fromMiMessage(message);
        }

        public boolean isOnline(String other) {
            // A one-element array, so the anonymous callback can store the answer map.
            final Map[] states = new Map[1];
            client.getGuidsOnlineStateAsync(new String[]{other}, new IGuidsStateCallback.Stub() {
                @Override
                public void onGuidsStateResponseSuccess(Map map) {
                    states[0] = map;
                }

                @Override
                public void onGuidsStateResponseFailed(int code, String msg) throws RemoteException {
                }
            });
            // The state is read straight after the call, so the callback must have run by then;
            // the result is true only when the reported state equals 2.
            return Integer.valueOf(2).equals(states[0].get(other));
        }

        @Override
        public boolean onReceiveMessage(int type, MiMessage message) {
            // Every message a peer receives must have type 1; any other type fails inside this
            // callback.
            assertEquals(1, type);
            received.add(message);
            return true;
        }

        @Override
        public void onInitResult(RetValue retValue) {
        }

        @Override
        public void onConnectionStateChanged(int state) {
        }

        @Override
        public boolean onReceiveOldUserMessage(List<MiMessage> list) {
            return false;
        }

        @Override
        public boolean onReceiveOldGroupMessage(String groupId, List<MiMessage> list) {
            return false;
        }

        @Override
        public void onDataSendResponse(int type, RetValue retValue, MiMessage message) {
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

        @Override
        public void onInitParamEmpty(String param) {
        }

        @Override
        public void onInternalErrorInfo(int code) {
        }

        @Override
        public void onLoginFailedInfo(int code) {
        }

        @Override
        public void onEventGetServiceToken() {
        }

        @Override
        public void onEventServiceTokenExpired() {
        }

        @Override
        public void onEventShouldCheckUpdate() {
        }

        @Override
        public void onEventInvalidPacket() {
        }

        @Override
        public void onEventKickedByServer(int type, long time, String msg) {
        }

        @Override
        public void onEventInvalidKey(int code) {
        }
    }
}
