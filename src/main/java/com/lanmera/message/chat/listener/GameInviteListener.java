/*
 * Battle callbacks plus a request to invite to a game id.
 */
package com.lanmera.message.chat.listener;

public interface GameInviteListener extends GameBattleListener {
    void onInviteGame(String gameId);
}
