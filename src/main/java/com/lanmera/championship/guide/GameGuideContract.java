/*
 * Declares the MVP contract for the championship guide screen. The presenter exposes three
 * asynchronous requests: load guide info, buy tickets and check whether a game can start. The view
 * exposes one success callback and one error callback per request.
 */
package com.lanmera.championship.guide;

import com.lanmera.base.mvp.base.MvpView;

public interface GameGuideContract
{

    interface View2 extends MvpView
    {

        /**
         * 显示购票结果
         */
        void showBuyTicketResult(BuyTicketResult data);

        /**
         * 显示检查游戏是否可开始结果
         */
        void showCheckStartGameResult(CheckStartGameResult data);

        /**
         * Receives the parsed guide payload after loadGameGuideInfo succeeds.
         */
        void showGameInfo(GameGuideInfo data);

        void showBuyTicketError(String message);

        void showCheckStartGameError(String message);

        /**
         * Takes no message, unlike the other two error callbacks, because the load failure path
         * drops the server's error text.
         */
        void showLoadError();
    }

    interface Presenter extends com.lanmera.base.mvp.base.Presenter<View2>
    {
        /**
         * 购买竞赛门票
         */
        void buyTicket2(int ticketCount);

        /**
         * 检查赛事游戏是否可开始
         */
        void checkCanStartGame2(int gameId);

        /**
         * 加载赛事引导信息
         */
        void loadGameGuideInfo();
    }

}
