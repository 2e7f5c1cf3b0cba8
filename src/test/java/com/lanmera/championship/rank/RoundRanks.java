package com.lanmera.championship.rank;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.migo.R;

import java.util.List;

/**
 * Test support for the round ranks: a signed-in player, pages of ranks and what the list shows.
 */
final class RoundRanks {

    static final String RANKS = "/migo/championships/rankList";
    static final String ROUNDS = "/migo/championships/roundsInfo";
    static final String TWO_ROUNDS = "{\"code\":200,\"data\":[{\"roundId\":8,\"roundTitle\":\"Week 8\"},"
            + "{\"roundId\":9,\"roundTitle\":\"Week 9\",\"isCurrentRound\":true}]}";

    private RoundRanks() {
    }

    static void signIn() {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Asha\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * count players ranked from the first rank on, named prefix + rank, and the player's own rank
     * when above 0.
     */
    static String page(String prefix, int first, int count, int ownRank) {
        StringBuilder data = new StringBuilder();
        for (int rank = first; rank < first + count; rank++) {
            data.append(data.length() == 0 ? "" : ",").append("{\"rank\":").append(rank)
                    .append(",\"userNickName\":\"").append(prefix).append(rank).append("\",\"gameScore\":").append(1000 - rank).append("}");
        }
        String own = ownRank > 0 ? ",\"userRankInfo\":{\"rank\":" + ownRank + ",\"userNickName\":\"Asha\",\"gameScore\":300}" : "";
        return "{\"code\":200,\"data\":{\"pagination\":{\"data\":[" + data + "]}" + own + "}}";
    }

    static RecyclerView list(ChampionshipRanksActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_global_rank);
    }

    /**
     * The texts of the views with this id in the list, read as the player scrolls through all of it
     * (which reaches the load-more row at its end).
     */
    static List<String> scrollThrough(ChampionshipRanksActivity screen, int id) {
        return Screens.scrollThrough(list(screen), id);
    }

    /**
     * Whether the list shows this text anywhere, its empty view included.
     */
    static boolean shows(ChampionshipRanksActivity screen, String text) {
        Screens.scrollThrough(list(screen), View.NO_ID);
        return Screens.shows(list(screen), text);
    }
}
