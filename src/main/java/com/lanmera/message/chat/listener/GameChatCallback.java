/*
 * Callbacks for a game chat screen: refreshes, battle updates, status changes and removal,
 * received messages with a sound flag, and loaded cached games.
 */
package com.lanmera.message.chat.listener;

import com.lanmera.base.GameItemCache.CachedGame;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.im.protocol.message.type.BaseImMessage;

import java.util.ArrayList;

public interface GameChatCallback {
    void onRefresh();

    void onBattleUpdate(GameBattle battle);

    void onBattleStatusChanged(GameBattle battle, boolean needHint);

    void onMessageReceived(BaseImMessage message, boolean playSound);

    void onGamesLoaded(ArrayList<CachedGame> cachedGames);

    void onBattleRemoved(GameBattle battle);
}
