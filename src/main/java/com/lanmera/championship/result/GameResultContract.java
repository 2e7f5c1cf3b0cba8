package com.lanmera.championship.result;

import com.lanmera.base.mvp.base.MvpView;

/**
 * Contract between the championship result screen and the presenter that uploads its score.
 */
public interface GameResultContract {

    interface ResultView extends MvpView {

        /**
         * The server's answer to the uploaded score: the ranks around the player, the ticket
         * state and what to share.
         */
        void onGameResult(GameResult gameResult);

        /**
         * A message to show to the player, such as why the upload failed.
         */
        void showMessage(String msg);
    }

    interface ResultPresenter extends com.lanmera.base.mvp.base.Presenter<ResultView> {

        /**
         * Uploads the score of a finished championship game.
         *
         * @param result   the game's result code
         * @param score    the score reached
         * @param costTime how long the game took, in seconds
         * @param roundId  the championship round played
         * @param gameId   the game played
         */
        void uploadScore(int result, int score, long costTime, int roundId, int gameId);
    }
}
