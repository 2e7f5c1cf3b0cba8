package com.lanmera.championship.guide;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.TestApp;

/**
 * Test support for the round page: a signed-in player and the round as the server describes it.
 */
final class Rounds {

    static final String DETAIL = "/migo/championships/detail";
    static final String BATTLE = "/migo/championships/battle";
    static final String BUY_TICKET = "/migo/championships/buyTicket";

    /**
     * Round 9 ends on 2 March 2030 at 12:30 UTC.
     */
    static final long END = 1898166600000L;

    private Rounds() {
    }

    static void signIn() {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Asha\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * The round's detail: game 21 (its resources at preload, or none when null), the player's score
     * 300 and rank, the tickets, three single-rank prizes with icons and two range prizes.
     */
    static String detail(TestApp.Backend backend, int rank, int tickets, boolean ableToGetTicket, String preload) {
        return "{\"code\":200,\"data\":{\"score\":300,\"rank\":" + rank + ",\"ticketCount\":" + tickets
                + ",\"isAbleToGetTicket\":" + ableToGetTicket
                + ",\"backgroundUrl\":\"" + backend.server.url("/img/theme.png") + "\""
                + ",\"gameInfoUrl\":\"https://127.0.0.1/about\""
                + ",\"shareInfo\":{\"url\":\"http://127.0.0.1/s/9\",\"title\":\"Join round 9\",\"content\":\"Play\"}"
                + ",\"currentRound\":{\"roundId\":9,\"endTimestamp\":" + END + "}"
                + ",\"game\":{\"gameId\":21,\"gameUrl\":\"http://127.0.0.1/jump/index.html\",\"clientBattleType\":11"
                + (preload == null ? "" : ",\"preloadResource\":\"" + preload + "\"") + "}"
                + ",\"rewardInfo\":["
                + prize("1st", 1, 1, backend.server.url("/img/top1.png").toString()) + ","
                + prize("2nd", 2, 2, "http://127.0.0.1/top2.png") + ","
                + prize("3rd", 3, 3, "http://127.0.0.1/top3.png") + ","
                + prize("4th-10th", 4, 10, "http://127.0.0.1/p4.png") + ","
                + prize("11th-50th", 11, 50, "http://127.0.0.1/p11.png") + "]}}";
    }

    private static String prize(String rank, int from, int to, String icon) {
        return "{\"rank\":\"" + rank + "\",\"rankFrom\":" + from + ",\"rankTo\":" + to
                + ",\"reward\":[{\"name\":\"" + rank + " prize\",\"icon\":\"" + icon + "\"}]}";
    }
}
