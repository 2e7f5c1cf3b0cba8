/*
 * Opens every entry in the route table and checks that it starts the activity class the table maps
 * it to, and that the activity survives a full setup and teardown. Routes whose screens need data
 * from their callers are opened through those callers' own launch methods. All others go through
 * Router.open. Failures are gathered into a list rather than stopping the test at the first one,
 * so one run reports every broken route.
 */
package com.lanmera.router.config;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.championship.result.GameResultActivity;
import com.lanmera.game.battle.BattleResultUtils;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.Player;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.router.core.Router;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.bean.ReportInfo;
import com.lanmera.usercenter.edit.AccountTestSupport;
import com.lanmera.util.ReportRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RouteTableTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Routes whose screens show data that their callers hand on, opened as those callers do.
     */
    private Map<String, Runnable> openersWithData() {
        final Gson gson = new Gson();
        final SoloBattleGameDetail game = gson.fromJson("{\"gameId\":\"5\",\"gameName\":\"Blocks\","
                + "\"clientBattleType\":11,\"gameUrl\":\"" + backend.server.url("/games/5/index.html") + "\"}",
                SoloBattleGameDetail.class);
        // A plain activity that has been set up, used as the context by launch methods that need
        // an Activity.
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final Player peer = new Player().setUserId(42).setName("Bo");
        Map<String, Runnable> openers = new HashMap<>();
        openers.put("xgame://migo.com/report/detail", () -> ReportRouter.openReportDetail(caller,
                gson.fromJson("{\"id\":3,\"targetUserId\":7,\"reportReason\":\"spam\",\"targetUserInfo\":{\"nickname\":\"Bo\"}}", ReportInfo.class)));
        openers.put("xgame://migo.com/report/reply", () -> ReportRouter.openReportReply(caller,
                gson.fromJson("{\"replyId\":4,\"reportId\":3,\"replyContent\":\"ok\"}", ReplyInfo.class)));
        openers.put("xgame://migo.com/battle/result/single",
                () -> BattleResultUtils.openResultPage(2, 1, 420, game, caller, 0, "room", 33));
        openers.put("xgame://migo.com/game/result", () -> GameResultActivity.launch(caller, 2, game, 420, "room", 1, 33));
        openers.put("xgame://migo.com/chat", () -> Router.open("xgame://migo.com/chat?otherId=7"));
        openers.put("xgame://migo.com/battle/match", () -> Router.open("xgame://migo.com/battle/match?gameId=5&scene=2"));
        openers.put("xgame://migo.com/battle/cocos/portrait", () -> BattleUtils.startCocosGame(caller, 5, "Blocks", 1,
                game.getGameUrl(), 2, "r9", 77, "tag", false, peer));
        openers.put("xgame://migo.com/battle/cocos/landscape", () -> BattleUtils.startCocosGame(caller, 5, "Blocks", 2,
                game.getGameUrl(), 2, "r9", 77, "tag", false, peer));
        return openers;
    }

    @Test
    public void everyRouteOpensItsScreen() throws Exception {
        backend = TestApp.startBackend();
        // Queued so that screens which load the home data find game 5 while they are being set up.
        backend.reply("/intl/home/maindata", "{\"games\":[{\"gameId\":5,\"title\":\"Blocks\",\"gameUrl\":\""
                + backend.server.url("/games/5/index.html") + "\",\"gameOrient\":1,\"gameJsSdk\":1}]}");
        AccountTestSupport.signIn("{\"id\":9,\"nickname\":\"Ann\"}");
        Map<String, Runnable> openers = openersWithData();
        List<String> broken = new ArrayList<>();
        // Copying into a TreeMap sorts the routes by URL, so each run uses the same order and the
        // broken list comes out sorted.
        for (Map.Entry<String, String> route : new TreeMap<>(RouteTable.routes).entrySet()) {
            // Any web route is opened with one fixed https URL. In the others every "%s" becomes
            // "7", so a key containing "%s" is opened with 7 in its place.
            String url = route.getKey().startsWith("http") ? "https://portal.example/help"
                    : route.getKey().replace("%s", "7");
            if (openers.containsKey(url)) {
                openers.get(url).run();
            } else {
                Router.open(url);
            }
            Intent intent = Screens.nextStarted();
            // A route that starts nothing gives a null intent, which is recorded as broken the
            // same way as a wrong target class.
            if (intent == null || !route.getValue().equals(intent.getComponent().getClassName())) {
                broken.add(url + " -> " + intent);
                continue;
            }
            // Catching Throwable records errors as well as exceptions, so one failing screen does
            // not stop the checks on the rest.
            try {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(route.getValue()).asSubclass(Activity.class), intent).setup();
                // Each screen is taken down after setup so it does not stay alive while the next
                // route is checked.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                broken.add(url + " -> " + e);
            }
        }
        // Comparing against an empty list makes a failure print every broken route together with
        // its intent or error.
        assertEquals(new ArrayList<String>(), broken);
    }
}
