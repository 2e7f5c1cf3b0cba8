/*
 * Runs matchmaking for one game. After initWithGameId finds the cached game, the first
 * getMatchResult call starts polling the game service's startMatch. It retries one second after
 * each failure or unsuccessful answer, for up to 20 seconds, and a match_success pass-through
 * message from the IM dispatcher can also end the wait. The first success from either path sets
 * matchFinished, stores room, mini room and opponent in BattleSession and posts the result;
 * running out of time posts null instead. onCleared stops polling and unregisters, while
 * cancelMatch and consumeMatch notify the server and ignore the outcome.
 */
package com.lanmera.game.battle.match;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.game.model.MatchResult;
import com.lanmera.game.model.Player;
import com.lanmera.game.session.BattleSession;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchViewModel extends ViewModel implements TypedMessageListener {
    /**
     * Set by the first getMatchResult call. The 20-second window is measured from it on the
     * elapsed-realtime clock, which keeps counting during deep sleep.
     */
    private long startTime;
    /**
     * Set once a success is published or the view model is cleared. requestMatch, retryMatch and
     * both success paths check it.
     */
    private boolean matchFinished;
    private MutableLiveData<MatchResult> matchLiveData;

    private int gameId;
    /**
     * Sent with every startMatch, cancelMatch and consumeMatch call.
     */
    private int matchType = 1;

    /**
     * Runs the delayed retries on its own thread, and is cancelled and set to null in onCleared.
     */
    private Timer timer = new Timer();
    private GameItemCache.CachedGame matchInfo;

    /**
     * Only the first call creates the live data, sends the first request and starts the clock.
     * Later calls return the same instance without a new request.
     */
    public MutableLiveData<MatchResult> getMatchResult() {
        if (null != matchLiveData) {
            return matchLiveData;
        }
        matchLiveData = new MutableLiveData<>();
        requestMatch();
        startTime = SystemClock.elapsedRealtime();
        return matchLiveData;
    }

    /**
     * The cache is keyed by the id as a string. The IM listener is registered only when the game
     * has a URL. A missing game leaves matchInfo null, which keeps requestMatch from ever calling
     * the server.
     */
    public boolean initWithGameId(int gameId) {
        this.matchInfo = GameItemCache.getInstance().getGame("" + gameId);

        this.gameId = gameId;

        if (matchInfo != null && !TextUtils.isEmpty(matchInfo.gameUrl)) {
            ImMessageDispatcher.getInstance().addListener(this);
            return true;
        } else {
            return false;
        }
    }

    public GameItemCache.CachedGame getMatchInfo() {
        return matchInfo;
    }

    /**
     * Polling stops once a polled or pushed success or onCleared sets matchFinished, or when
     * initWithGameId found no game.
     */
    private void requestMatch() {
        if (null == matchInfo) {
            return;
        }
        if (matchFinished) {
            return;
        }

        ServiceLocator.getGameService()
                .startMatch(gameId, matchType)
                .enqueue(new PackHandler() {
                    @Override
                    protected void onSuccess2(Object data) {
                        handleMatchResult((MatchResult) data);
                    }

                    // A result counts only when the live data exists, no success came before
                    // (polled or pushed) and the server marks it a success. Anything else is
                    // retried.
                    protected void handleMatchResult(MatchResult result) {
                        if (null != matchLiveData && !matchFinished && result.matchSuccess()) {
                            matchFinished = true;
                            // The peer is converted before saving, because saveMatchState reads
                            // the friend flag from the converted player.
                            result.setPlayer(Player.fromServerPlayer(result.getPeer()));
                            saveMatchState(result.getRoomId(), result.getLianmaiRoomId(), result.getPlayer());
                            // postValue may be called from a background thread, and observers
                            // receive the value on the main thread.
                            matchLiveData.postValue(result);
                        } else {
                            retryMatch();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        // Network and server errors are retried like unsuccessful answers.
                        retryMatch();
                    }

                    @Override
                    protected void onFinish() {
                    }
                });
    }

    /**
     * peer must not be null because its friend flag is read.
     */
    private void saveMatchState(String roomId, int mini, Player peer) {
        BattleSession.getInstance().setRoomId(roomId);
        BattleSession.getInstance().setLianMaiRoomId(mini);
        BattleSession.getInstance().setOpponent(peer);
        BattleSession.getInstance().setOpponentFriend(peer.isFriend());
    }

    private void retryMatch() {
        if (matchFinished) {
            return;
        }
        // isTimeout is true while still inside the window. With the clock started at 0, a failure
        // at 19500 ms schedules another request at 20500 ms, while a failure after 20000 ms posts
        // null, which the activity shows as a match failure.
        boolean isTimeout = SystemClock.elapsedRealtime() - startTime < 20 * 1000;
        if (!isTimeout) {
            matchLiveData.postValue(null);
        } else {
            // timer is null only after onCleared, which also sets matchFinished.
            if (timer != null) {
                if (!matchFinished) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            requestMatch();
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // matchFinished is set first, so a response still in flight neither publishes nor
        // reschedules. The timer and IM listener are released after it.
        matchFinished = true;
        timer.cancel();
        timer = null;
        ImMessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public List<Integer> getMessageTypes() {
        // Subscribes only to type 0, the pass-through messages that accept unpacks.
        return Collections.singletonList(0);
    }

    @Override
    public boolean accept(BaseImMessage dispatchedMessage) {
        String payloadContent = "";
        String payloadType = "";
        switch (dispatchedMessage.getType()) {
            case 0:
                PassThroughMessage throughMessage = (PassThroughMessage) dispatchedMessage;

                payloadContent = throughMessage.getPayloadContent();
                payloadType = throughMessage.getPayloadType();
                break;
        }

        // Both the payload text and its type must be non-empty. accept returns false on every
        // path.
        if (TextUtils.isEmpty(payloadContent) || TextUtils.isEmpty(payloadType)) {
            return false;
        }

        // A pushed success ends polling. Like the polled path, it converts the peer to a player
        // and saves the session state before publishing.
        if ("match_success".equals(payloadType)) {
            MatchResult matchResult = GsonHelper.getInstance().fromJson(payloadContent, MatchResult.class);
            // A push that arrives after a polled success, or after clearing, is dropped.
            if (matchResult != null && matchResult.matchSuccess() && !matchFinished) {
                matchFinished = true;
                matchResult.setPlayer(Player.fromServerPlayer(matchResult.getPeer()));
                saveMatchState(matchResult.getRoomId(), matchResult.getLianmaiRoomId(), matchResult.getPlayer());
                matchLiveData.postValue(matchResult);
            }
        }

        return false;
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed cancel is neither retried nor
     * reported.
     */
    void cancelMatch() {
        ServiceLocator.getGameService()
                .cancelMatch(gameId, matchType)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
    }

    /**
     * Works like cancelMatch, but tells the server the match was used.
     */
    void consumeMatch() {
        ServiceLocator.getGameService()
                .consumeMatch(gameId, matchType)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
    }

    /**
     * Copies name, avatar, user id and gender from the signed-in account, which must exist. The
     * score is left for the caller to set.
     */
    Player buildLocalPlayer() {
        User user = AccountManager.getInstance().getCurrentUser();

        Player me = new Player();
        me.setName(user.getNickname());
        me.setAvatar(user.getHeadimgurl());
        me.setUserId(user.getUserId());
        me.setGender(user.getGender());
        return me;
    }
}
