/*
 * Drives the guide screen's three requests against the championship service and hands each result
 * to the view. Each call is enqueued and handed to addRequest. Only the initial load calls
 * showLoadingState. Of the two later requests, only the ticket purchase calls hideLoadingState, in
 * onFinish, which it reaches after either success or error.
 */
package com.lanmera.championship.guide;

import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.SimplePresenter;

public class GameGuidePresenter extends SimplePresenter<GameGuideContract.View2> implements GameGuideContract.Presenter
{

    @Override
    public void loadGameGuideInfo()
    {
        // Sets the loading state before the request is enqueued.
        showLoadingState();
        addRequest(ServiceLocator.getChampionshipService().getDetailInfo().enqueue(new DataObserver<GameGuideInfo>()
        {
            @Override
            public void onDataLoaded(GameGuideInfo data)
            {
                getView().showGameInfo(data);
            }

            @Override
            public void onErrorMessage(String message)
            {
                // Drops the server's message; the view only learns that the load failed.
                getView().showLoadError();
            }
        }));
    }

    @Override
    public void buyTicket2(int ticketCount)
    {
        addRequest(ServiceLocator.getChampionshipService().buyTicket(ticketCount).enqueue(new PackPresenter<BuyTicketResult>()
        {
            @Override
            public void onSuccess2(BuyTicketResult data)
            {
                getView().showBuyTicketResult(data);
            }

            @Override
            public void onError(String message)
            {
                getView().showBuyTicketError(message);
            }

            @Override
            public void onFinish()
            {
                // Runs after both success and error, so the loading state is cleared whatever the
                // purchase outcome.
                hideLoadingState();
            }
        }));
    }

    @Override
    public void checkCanStartGame2(int gameId)
    {
        addRequest(ServiceLocator.getChampionshipService().checkCanStartGame(gameId).enqueue(new PackPresenter<CheckStartGameResult>()
        {
            @Override
            public void onSuccess2(CheckStartGameResult data)
            {
                getView().showCheckStartGameResult(data);
            }

            @Override
            public void onError(String message)
            {
                getView().showCheckStartGameError(message);
            }

            // Left empty: this request never touches the loading state.
            @Override
            public void onFinish()
            {

            }
        }));
    }
}
