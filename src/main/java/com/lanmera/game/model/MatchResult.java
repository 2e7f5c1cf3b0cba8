package com.lanmera.game.model;

import com.lanmera.base.api.DataProtocol;

/**
 * Answer to a match request, polled from match/match or pushed as a "match_success" IM message:
 * whether an opponent was found, the battle room, the voice room and the opponent.
 */
public class MatchResult implements DataProtocol {

    /**
     * 1 once an opponent is found; any other value means the match is still pending.
     */
    private int status;
    private String roomId;
    private int lianmaiRoomId;
    private ServerPlayer peer;
    /**
     * Filled on the client from peer; not part of the server's answer.
     */
    private transient Player player;

    public boolean matchSuccess() {
        return status == 1;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getLianmaiRoomId() {
        return lianmaiRoomId;
    }

    public ServerPlayer getPeer() {
        return peer;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
