/*
 * Opens the post-battle result screen, choosing between a router route and a direct activity
 * launch by scene.
 */
package com.lanmera.game.battle;

import android.content.Context;

import com.lanmera.championship.result.GameResultActivity;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;

public class BattleResultUtils {
    public static void openResultPage(int scene, int result, int score, SoloBattleGameDetail detail,
                                      Context context, int gameType, String gameId, long costTime) {
        // A null context opens nothing, even for scene 2, where the context itself is never used.
        if (context == null) {
            return;
        }
        // Scene 2 goes through the router with its values as route params, scene 1 launches
        // GameResultActivity directly, and any other scene opens nothing.
        if (scene == 2) {
            RouteBuilder routeBuilder = new RouteBuilder("xgame://migo.com/battle/result/single");
            routeBuilder.withParam("RESULT", result);
            routeBuilder.withParam("SCORE", score);
            routeBuilder.withParam("scene", scene);
            routeBuilder.withParam("COST_TIME", costTime);
            routeBuilder.withParam("gameDetail", detail);
            Router.open(routeBuilder);
        } else if (scene == 1){
            GameResultActivity.launch(context, gameType, detail, score, gameId, scene, costTime);
        }
    }
}
