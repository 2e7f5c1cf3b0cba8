/*
 * Asks the game service for the socket server of a game and room, and hands the answer to its
 * view. The call is enqueued, so results come back later through the callback. A successful
 * payload goes to showServerInfo and an error message goes to showError.
 */
package com.lanmera.game.battle.game;

import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.SimplePresenter;
import com.lanmera.game.model.SocketServerInfo;

public class BattleGamePresenter extends SimplePresenter<BattleContract.View2> implements BattleContract.Presenter {
    public BattleGamePresenter() {
    }

    @Override
    public void requestServerInfo(String gameId, String roomId) {
        ServiceLocator.getGameService()
                .getSocketServerInfo(gameId, roomId)
                .enqueue(new PackPresenter<SocketServerInfo>() {
                    @Override
                    protected void onSuccess2(SocketServerInfo data) {
                        handleServerInfo((SocketServerInfo) data);
                    }

                    @Override
                    protected void onError(String msg) {
                        getView().showError(msg);
                    }

                    // Nothing to clean up after either outcome.
                    @Override
                    protected void onFinish() {

                    }

                    protected void handleServerInfo(SocketServerInfo serverInfo) {
                        getView().showServerInfo(serverInfo);
                    }
                });
    }
}
