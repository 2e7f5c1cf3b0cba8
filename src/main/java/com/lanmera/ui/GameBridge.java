/*
 * Connects a game page running in a WebView with native code in both directions. Page messages
 * arrive through JsBridge and are routed by type either to the GameListener or to native replies,
 * which go back through JsBridge.sendCallback with a numeric method id: 1 socket text, 2 user
 * info, 4 players, 5 ready, 6 image, 7 key and iv, 8 self status. The constructor also subscribes
 * to the shared SocketClient so server text frames are relayed to the page. release() drops that
 * subscription and the held WebView and listener.
 */
package com.lanmera.ui;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.common.util.ByteUtils;
import com.lanmera.common.util.FileUtils;
import com.lanmera.game.session.BattleSession;
import com.lanmera.game.model.Player;
import com.lanmera.socket.SocketListener;
import com.lanmera.socket.client.SocketClient;

import java.io.File;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBridge {
    private GameListener listener;
    private WebView webView;

    /**
     * Registered with the SocketClient singleton from construction until release(); once webView
     * is null, sendCallback drops any message that still arrives.
     */
    private SocketListener eventListener = new SocketListener() {
        @Override
        public void onMessage(WebSocket call, String result) {
            // JSONObject.quote turns the raw text into a quoted JS string literal, needed because
            // sendCallback pastes its argument straight into the script.
            JsBridge.sendCallback(webView, 1, JSONObject.quote(result));
        }

        @Override
        public void onFailure(WebSocket call, Throwable t, Response response) {
            // A failure with no Throwable is not passed to the listener.
            if (listener != null && t != null) {
                listener.onGameException(t.getMessage());
            }
        }
    };

    /**
     * Private, so outside code has to use the two-argument constructor, which does the socket and
     * page registration.
     */
    private GameBridge() {

    }

    public GameBridge(WebView webView, GameListener listener) {
        this.webView = webView;
        this.listener = listener;
        // release() passes this same listener object with false, so this field must stay the one
        // registered here.
        SocketClient.getInstance().registerListener(eventListener, true);
        registerHandlers();
    }

    private void registerHandlers() {
        JsBridge.register(webView, new JsBridge.JsCallback() {
            @Override
            public void onMessage(JsBridge.MessageType type, String msg) {
                // TYPE_UNKNOW, which JsBridge sends for unrecognised page strings, has no case and
                // is ignored.
                switch (type) {
                    case TYPE_INIT:
                        if (listener != null) {
                            listener.onInit();
                        }
                        break;

                    case TYPE_START:
                        if (listener != null) {
                            listener.onStart();
                        }
                        break;

                    case TYPE_GAME_LOADED:
                        if (listener != null) {
                            listener.onGameLoaded();
                        }
                        break;

                    case TYPE_GAME_OVER:
                        if (listener != null) {
                            listener.onGameOver(msg);
                        }
                        break;

                    case TYPE_GAME_EXCEPTION:
                        if (listener != null) {
                            listener.onGameException(msg);
                        }
                        break;

                    case TYPE_GET_USER_INFO:
                        // User info (method 2) goes out before the player list (method 4);
                        // sendPlayers sends nothing at all when there is no opponent.
                        sendUserInfo();
                        sendPlayers();
                        break;

                    case TYPE_SHOW_AD:
                        showAd(msg);
                        break;

                    case TYPE_FORWORD_TO_SERVER:
                        // The page's text is turned into bytes by ByteUtils.toBytes and forwarded
                        // as a binary frame; no reply goes to the page here.
                        SocketClient.getInstance().send(ByteString.of(ByteUtils.toBytes(msg)));
                        break;

                    case TYPE_GET_IMAGE:
                        loadImage(msg);
                        break;

                    case TYPE_GET_SECRET:
                        sendSecretKey();
                        break;
                }
            }
        });
    }

    private void showAd(String msg) {
        // Empty input is ignored; missing keys fall back to adType 0 and adId "" through optInt
        // and optString, and malformed JSON is only logged, so the listener is not called.
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject jsonObject = new JSONObject(msg);

                int adType = jsonObject.optInt("adType");
                String adId = jsonObject.optString("adId");

                if (listener != null) {
                    listener.onAdWatched(adType, adId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendSecretKey() {
        try {
            JSONObject json = new JSONObject();
            // Sends the socket client's key and iv to the page as method 7; a JSON error only logs
            // and nothing is sent.
            json.put("key", SocketClient.getKey());
            json.put("iv", SocketClient.getIv());
            JsBridge.sendCallback(webView, 7, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadImage(final String url) {
        // Only http and https URLs are fetched, and only while the bridge still holds a WebView;
        // anything else gets no reply.
        if (webView != null && URLUtil.isNetworkUrl(url)) {
            Glide.with(webView.getContext())
                    .load(url)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            // The downloaded file is read back here; if the read returns null the
                            // page never gets a reply for this URL.
                            byte[] bytes = FileUtils.readBytes(resource);
                            if (bytes != null) {
                                // Base64.DEFAULT wraps lines, and JSONObject escapes those breaks,
                                // so the page sees them as \n inside the string.
                                String encode = Base64.encodeToString(bytes, Base64.DEFAULT);
                                JSONObject base64Obj = new JSONObject();
                                try {
                                    base64Obj.put("originUrl", url);
                                    base64Obj.put("base64", encode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sendCallback(base64Obj.toString());
                            }
                        }
                    });
        }
    }

    private void sendCallback(String base64) {
        JsBridge.sendCallback(webView, 6, base64);
    }

    private void sendPlayers() {
        JSONObject localPlayer = new JSONObject();
        try {
            // With no opponent this return skips the send at the end of the method, so the page
            // gets no player list.
            Player player = BattleSession.getInstance().getOpponent();
            if (player == null) {
                return;
            }

            localPlayer.put("uId", AccountManager.getInstance().getUserId());
            localPlayer.put("roomId", BattleSession.getInstance().getRoomId());

            JSONArray playerArray = new JSONArray();

            JSONObject localJson = new JSONObject();
            localJson.put("uId", AccountManager.getInstance().getUserId());
            localJson.put("name", AccountManager.getInstance().getUserInfo().getNickname());
            localJson.put("avatar", AccountManager.getInstance().getUserInfo().getHeadimgurl());
            localJson.put("sex", AccountManager.getInstance().getUserInfo().getGender());
            localJson.put("age", AccountManager.getInstance().getUserInfo().getAge());
            // The local user is always marked 0; the opponent's robot flag is 1 exactly when
            // isActive() returns true.
            localJson.put("robot", 0);
            playerArray.put(localJson);

            JSONObject remoteJson = new JSONObject();
            remoteJson.put("uId", player.getUserId());
            remoteJson.put("name", player.getName());
            remoteJson.put("avatar", player.getAvatar());
            remoteJson.put("sex", player.getGender());
            remoteJson.put("age", player.getAge());
            remoteJson.put("robot", player.isActive() ? 1 : 0);
            playerArray.put(remoteJson);

            localPlayer.put("list", playerArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached after a JSONException, sending whatever fields were added before the
        // failure.
        JsBridge.sendCallback(webView, 4, localPlayer.toString());
    }

    private void sendUserInfo() {
        JsBridge.sendCallback(webView, 2, new Gson().toJson(AccountManager.getInstance().getUserInfo()));
    }

    /**
     * Method 5 with an empty JSON object as payload.
     */
    public void sendReady() {
        JsBridge.sendCallback(webView, 5, "{}");
    }

    /**
     * For example sendSelfStatus(true) sends {"self":true} as method 8.
     */
    public void sendSelfStatus(boolean self) {
        JSONObject json = new JSONObject();
        try {
            json.put("self", self);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsBridge.sendCallback(webView, 8, json.toString());
    }

    /**
     * Afterwards socket messages stop being relayed, and the registered page handler sees a null
     * listener, so page events no longer reach the old listener.
     */
    public void release() {
        webView = null;
        listener = null;
        SocketClient.getInstance().registerListener(eventListener, false);
    }

    public interface GameListener {
        void onAdWatched(int adType, String adId);

        void onGameException(String error);

        void onInit();

        void onStart();

        void onGameOver(String result);

        void onGameLoaded();
    }
}
