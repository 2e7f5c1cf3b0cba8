package com.lanmera.globalrank.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;

import java.util.List;

/**
 * Test support for the daily ranks: rank pages as the server sends them and what a list shows.
 */
final class Ranks {

    static final String GLOBAL = "/soloGameRankList/rankList/daily";
    static final String FRIENDS = "/soloGameRankList/friendRankList/daily";

    private Ranks() {
    }

    /**
     * Signs in and opens the daily ranks of game 21 as the picker's rank badge does.
     */
    static GlobalRankActivity open() {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Asha\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
        SoloBattleGameDetail game = new Gson().fromJson("{\"gameId\":\"21\",\"taskId\":3,\"clientBattleType\":11}",
                SoloBattleGameDetail.class);
        GlobalRankActivity.start(null, game);
        return Screens.start(Screens.nextStarted(), GlobalRankActivity.class);
    }

    /**
     * A page of count players ranked from the first rank on (player names "P" + rank, score 1000 - rank),
     * and the signed-in player's own rank when it is above 0.
     */
    static String page(int pageNo, int first, int count, int ownRank) {
        StringBuilder data = new StringBuilder();
        for (int rank = first; rank < first + count; rank++) {
            data.append(data.length() == 0 ? "" : ",").append("{\"rank\":").append(rank)
                    .append(",\"userNickName\":\"P").append(rank).append("\",\"gameScore\":").append(1000 - rank)
                    .append(rank == 2 ? "" : ",\"headimgUrl\":\"http://127.0.0.1/a.png\"").append("}");
        }
        String own = ownRank > 0 ? ",\"userRankInfo\":{\"rank\":" + ownRank + ",\"userNickName\":\"Asha\",\"gameScore\":5}" : "";
        return "{\"code\":200,\"data\":{\"pagination\":{\"pageNo\":" + pageNo + ",\"data\":[" + data + "]}" + own + "}}";
    }

    static RankFragment fragment(GlobalRankActivity screen, int position) {
        return (RankFragment) screen.getSupportFragmentManager().getFragments().get(position);
    }

    static RecyclerView list(RankFragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_global_rank);
    }

    /**
     * The texts of the views with this id in the list, read as the player scrolls through all of it
     * (which reaches the load-more row at its end).
     */
    static List<String> scrollThrough(RankFragment fragment, int id) {
        return Screens.scrollThrough(list(fragment), id);
    }

    /**
     * Whether the list shows this text anywhere, its empty view included.
     */
    static boolean shows(RankFragment fragment, String text) {
        Screens.scrollThrough(list(fragment), View.NO_ID);
        return Screens.shows(list(fragment), text);
    }

    static String text(RankFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
