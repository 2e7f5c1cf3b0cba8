/*
 * Pairs an MVP view, which shows either socket server info or an error message, with a presenter
 * that requests that info for a game id and room id.
 */
package com.lanmera.game.battle.game;

import com.lanmera.base.mvp.base.MvpView;
import com.lanmera.game.model.SocketServerInfo;

public interface BattleContract {
  interface View2 extends MvpView {
    void showServerInfo(SocketServerInfo serverInfo);
    void showError(String msg);
  }

  interface Presenter extends com.lanmera.base.mvp.base.Presenter<View2> {
    void requestServerInfo(String gameId, String roomId);
  }
}
