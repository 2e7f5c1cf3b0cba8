/*
 * Callbacks through which a view reports an invite, accept, cancel or timeout for a game battle.
 */
package com.lanmera.message.chat.listener;

import com.lanmera.chat.db.GameBattle;

public interface GameBattleListener {
    void onBattleInvite(GameBattle gameBattle);
    void onBattleAccept(GameBattle gameBattle);
    void onBattleCancel(GameBattle gameBattle);
    void onBattleTimeout(GameBattle gameBattle);
}
