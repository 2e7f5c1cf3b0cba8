package com.lanmera.game.session;

import com.lanmera.game.model.Player;
import com.lanmera.lianmai.gme.LianMaiManager;
import com.lanmera.socket.client.SocketClient;

/**
 * The state of the current 1:1 battle, shared by the match screen, the battle screens, the game
 * bridge and the result screen: the game being played, the room and the opponent the match found,
 * the voice chat room, and the outcome. One instance for the whole app.
 */
public class BattleSession {
    /** Voice chat state: not in a voice chat room. */
    public static final int LIANMAI_STATE_IDLE = 0;
    /** Voice chat state: in the voice chat room, so the peers can talk. */
    public static final int LIANMAI_STATE_STARTED = 2;

    private static volatile BattleSession instance;

    private int gameId;
    private String gameUrl;
    private String gameName;
    private int gameOrient;
    private int battleType;
    private int jsSdkVersion;
    private String gameVersion;
    private String tag;

    private Player localPlayer;
    private Player opponent;
    private boolean opponentFriend;
    private String roomId;
    private int lianMaiRoomId;

    private String result;
    private int roundsWon;
    private int roundsLost;

    private BattleSession() {
    }

    public static BattleSession getInstance() {
        if (instance == null) {
            synchronized (BattleSession.class) {
                if (instance == null) {
                    instance = new BattleSession();
                }
            }
        }
        return instance;
    }

    /**
     * Forgets everything about the previous battle, before a new one is set up.
     */
    public synchronized void reset() {
        gameId = 0;
        gameUrl = null;
        gameName = null;
        gameOrient = 0;
        battleType = 0;
        jsSdkVersion = 0;
        gameVersion = null;
        tag = null;
        localPlayer = null;
        opponent = null;
        opponentFriend = false;
        roomId = null;
        lianMaiRoomId = 0;
        result = null;
        roundsWon = 0;
        roundsLost = 0;
    }

    /**
     * Ends the battle for good: the battle socket is closed and the session forgotten.
     */
    public void clear() {
        releaseSocketServer();
        reset();
    }

    /**
     * Closes the connection to the battle socket server, so the next game connects anew.
     */
    public void releaseSocketServer() {
        SocketClient.getInstance().close();
    }

    /**
     * {@link #LIANMAI_STATE_STARTED} while the voice chat room is entered, otherwise
     * {@link #LIANMAI_STATE_IDLE}.
     */
    public int getLianMaiState() {
        return LianMaiManager.getInstance().isInRoom() ? LIANMAI_STATE_STARTED : LIANMAI_STATE_IDLE;
    }

    public synchronized int getGameId() {
        return gameId;
    }

    public synchronized void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public synchronized String getGameUrl() {
        return gameUrl;
    }

    public synchronized void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public synchronized String getGameName() {
        return gameName;
    }

    public synchronized void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * 1 = portrait, 2 = landscape.
     */
    public synchronized int getGameOrient() {
        return gameOrient;
    }

    public synchronized void setGameOrient(int gameOrient) {
        this.gameOrient = gameOrient;
    }

    public synchronized void setBattleType(int battleType) {
        this.battleType = battleType;
    }

    public synchronized void setJsSdkVersion(int jsSdkVersion) {
        this.jsSdkVersion = jsSdkVersion;
    }

    /**
     * The "GV" of the game URL, e.g. "cocos" or "qingyu".
     */
    public synchronized void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /**
     * The session id of the chat invitation a battle was started from.
     */
    public synchronized void setTag(String tag) {
        this.tag = tag;
    }

    public synchronized void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

    public synchronized Player getOpponent() {
        return opponent;
    }

    public synchronized void setOpponent(Player opponent) {
        this.opponent = opponent;
    }

    public synchronized void setOpponentFriend(boolean opponentFriend) {
        this.opponentFriend = opponentFriend;
    }

    public synchronized String getRoomId() {
        return roomId;
    }

    public synchronized void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * The voice chat ("mini") room the match assigned.
     */
    public synchronized int getLianMaiRoomId() {
        return lianMaiRoomId;
    }

    public synchronized void setLianMaiRoomId(int lianMaiRoomId) {
        this.lianMaiRoomId = lianMaiRoomId;
    }

    /**
     * The outcome the game reported: "3" won, "1" lost, "2" draw, "0" unknown.
     */
    public synchronized String getResult() {
        return result;
    }

    public synchronized void setResult(String result) {
        this.result = result;
    }

    public synchronized int getRoundsWon() {
        return roundsWon;
    }

    public synchronized void setRoundsWon(int roundsWon) {
        this.roundsWon = roundsWon;
    }

    public synchronized int getRoundsLost() {
        return roundsLost;
    }

    public synchronized void setRoundsLost(int roundsLost) {
        this.roundsLost = roundsLost;
    }
}
