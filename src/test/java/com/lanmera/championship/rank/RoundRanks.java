package com.lanmera.championship.rank;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.migo.R;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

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
        RecyclerView list = list(screen);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Whether the list shows this text anywhere, its empty view included.
     */
    static boolean shows(ChampionshipRanksActivity screen, String text) {
        scrollThrough(screen, View.NO_ID);
        return shows(list(screen), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
