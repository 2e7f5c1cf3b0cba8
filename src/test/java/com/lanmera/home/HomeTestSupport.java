package com.lanmera.home;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.ui.act.HomeActivity;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the home screen: a signed-in user, the home data the backend answers, and the
 * rows of the game list. Game and image URLs point at 127.0.0.1:9, where nothing answers.
 */
public final class HomeTestSupport {

    public static final String GAME_LUDO = "{\"gameId\":11,\"title\":\"Ludo\",\"priority\":2,\"gameUrl\":\"http://127.0.0.1:9/ludo/index.html\","
            + "\"gameSchema\":\"xgame://migo.com/battle/match?gameId=11\"}";
    public static final String GAME_CHESS = "{\"gameId\":12,\"title\":\"Chess\",\"priority\":9,\"gameUrl\":\"http://127.0.0.1:9/chess/index.html\","
            + "\"gameSchema\":\"xgame://migo.com/battle/match?gameId=12&quickPlay=1\"}";

    private HomeTestSupport() {
    }

    /**
     * Signs in the user (as the server sends it) with every permission the home screen asks for
     * granted.
     */
    public static void signIn(String userJson) {
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AccountManager.getInstance().setUser(new Gson().fromJson(userJson, User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * The robots' answer: "Robot M1".. males and "Robot F1".. females.
     */
    public static String robots(int males, int females) {
        StringBuilder json = new StringBuilder("{\"robotInfos\":[");
        for (int i = 1; i <= males + females; i++) {
            boolean male = i <= males;
            String name = male ? "Robot M" + i : "Robot F" + (i - males);
            json.append(i > 1 ? "," : "").append("{\"userId\":").append(900 + i).append(",\"nickname\":\"").append(name)
                    .append("\",\"avatar\":\"http://127.0.0.1:9/r").append(i).append(".png\",\"gender\":")
                    .append(male ? 1 : 2).append("}");
        }
        return json.append("]}").toString();
    }

    /**
     * The answer of intl/home/maindata: the games, the cards (banners) and any further fields.
     */
    public static String mainData(String games, String cards, String extra) {
        return "{\"games\":[" + games + "],\"cards\":[" + cards + "]" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    public static HomeActivity openHome() {
        return Screens.open("xgame://migo.com/home", HomeActivity.class);
    }

    /**
     * Opens the home screen through the Router and returns its controller, set up and resumed.
     */
    public static ActivityController<HomeActivity> homeController() {
        Router.open("xgame://migo.com/home");
        return Robolectric.buildActivity(HomeActivity.class, Screens.nextStarted()).setup();
    }

    /**
     * The title of the game row at the adapter position, or null for another kind of row.
     */
    public static String gameTitle(HomeActivity home, int position) {
        TextView name = row(home, position).findViewById(R.id.tv_name);
        return name == null ? null : name.getText().toString();
    }

    /**
     * The list's row at the adapter position (0 is the header), laid out.
     */
    public static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.home_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
