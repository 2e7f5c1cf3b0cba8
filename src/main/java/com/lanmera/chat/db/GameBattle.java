package com.lanmera.chat.db;

import com.lanmera.common.util.TimeUtils;

/**
 * One game invitation between this user and a chat partner, as the chat screen shows it.
 */
public class GameBattle {

    /**
     * An invitation is answered within this time from its creation, or it times out.
     */
    public static final long INVITE_TIMEOUT_MILLIS = 30 * 1000L;

    /**
     * The server's invitation id; it is also the id of the stored invitation message.
     */
    public String sessionId;
    public int gameId;
    /**
     * 4 waiting for an answer, 5 cancelled, 6 joined, 7 started, 8 declined.
     */
    public int status;
    /**
     * 1 sent by this user, 2 received from the other side.
     */
    public int direction;
    public long createTime;
    public long opponentId;
    /**
     * The game room and the voice-chat room both players enter once the invitation is accepted.
     */
    public String roomId;
    public int lianmaiRoomId;

    /**
     * Whether the answer time has run out, whatever the status.
     */
    public boolean isTimeOut() {
        return TimeUtils.currentTimeMillis() - createTime >= INVITE_TIMEOUT_MILLIS;
    }
}
