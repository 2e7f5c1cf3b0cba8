/*
 * Starts battle screens by building router routes: the matchmaking page as a query-string URI,
 * solo game pages chosen by client battle type, and cocos game pages chosen by orientation. Before
 * the match and cocos routes open, the shared BattleSession singleton releases its socket server.
 * For cocos games the session is also filled with the game and opponent state. It also maps cocos
 * error codes to string resources.
 */
package com.lanmera.game.battle;

import android.app.Activity;
import android.net.Uri;

import com.lanmera.common.util.Logger;
import com.lanmera.game.model.Player;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.game.session.BattleSession;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.util.BirthdayUtils;

public final class BattleUtils {
    public static void startMatch(Activity context, int gameId, String gameName, String gameUrl, int direction, String from, boolean showHintMsg, int scene) {
        if (context == null) {
            Logger.debug("BattleUtils", "startMatch() : context null, return.");
        } else {
            // Released before the match route opens, so the session holds no socket server from an
            // earlier battle when matching starts.
            BattleSession.getInstance().releaseSocketServer();

            Uri.Builder builder = Uri.parse("xgame://migo.com/battle/match").buildUpon();
            builder.appendQueryParameter("gameId", String.valueOf(gameId));
            builder.appendQueryParameter("gameUrl", gameUrl);
            builder.appendQueryParameter("gameName", gameName);
            builder.appendQueryParameter("scene", String.valueOf(scene));
            // The direction is sent as its decimal string under this exact key.
            builder.appendQueryParameter("BATTLE_GAME_ORINET", String.valueOf(direction));
            // String concatenation turns the flag into the text true or false.
            builder.appendQueryParameter("showHintMsg", showHintMsg + "");
            // The source is added only when non-empty, so otherwise the URI carries no MATCH_FROM
            // parameter at all.
            if(!BirthdayUtils.isEmpty(from)) {
                builder.appendQueryParameter("MATCH_FROM", from);
            }
            Uri uri = builder.build();
            Logger.debug("BattleUtils", "startMatch() : uri - " + uri);
            Router.openUri(uri.toString());
        }
    }

    public static void openSoloGameDetail(Activity activity, SoloBattleGameDetail detail, int type, int roundId, int scene) {
        if (activity != null && detail != null) {
            RouteBuilder builder = null;
            // Type 6 opens route 3 and type 11 opens route 6. For any other type, say 7, the
            // builder stays null and nothing opens.
            if (detail.getClientBattleType() == 6) {
                builder = singleRoute3();
            } else if (detail.getClientBattleType() == 11){
                builder = singleRoute6();
            }
            if (builder != null) {
                builder.withParam("gameDetail", detail);
                builder.withParam("game_type", type);
                builder.withParam("round_id", roundId);
                builder.withParam("scene", scene);
                Router.open(builder);
            }
        }
    }

    public static void openSingleBattle(Activity activity, SoloBattleGameDetail detail, int type, int scene) {
        if (activity != null) {
            // This always opens route 6 with round 0, whatever the detail's client battle type;
            // openSingleBattleV3 does the same on route 3.
            RouteBuilder builder = singleRoute6();
            builder.withParam("gameDetail", detail);
            builder.withParam("game_type", type);
            builder.withParam("round_id", 0);
            builder.withParam("scene", scene);
            Router.open(builder);
        }
    }

    public static void openSingleBattleV3(Activity activity, SoloBattleGameDetail detail, int type, int scene) {
        if (activity != null) {
            RouteBuilder builder = singleRoute3();
            builder.withParam("gameDetail", detail);
            builder.withParam("game_type", type);
            builder.withParam("round_id", 0);
            builder.withParam("scene", scene);
            Router.open(builder);
        }
    }

    private static RouteBuilder singleRoute3() {
        return new RouteBuilder("xgame://migo.com/battle/single/3");
    }

    private static RouteBuilder singleRoute6() {
        return new RouteBuilder("xgame://migo.com/battle/single/6");
    }

    // 1 = portrait, 2 = landscape, anything else falls back to portrait
    private static RouteBuilder cocosRoute(int direction) {
        if (direction == 1) {
            return new RouteBuilder("xgame://migo.com/battle/cocos/portrait");
        } else if (direction == 2) {
            return new RouteBuilder("xgame://migo.com/battle/cocos/landscape");
        }
        return new RouteBuilder("xgame://migo.com/battle/cocos/portrait");
    }

    /**
     * Game state is stored on the BattleSession singleton before the route opens, so the cocos
     * screen finds it already set.
     */
    public static void startCocosGame(Activity activity, int gameId, String gameName, int direction, String url,
                                      int version, String verId, int battleId, String tag, boolean showHintMsg,Player matchPlayer) {
        // A null activity makes the call do nothing and leaves the session untouched.
        if (activity != null) {
            BattleSession manager = BattleSession.getInstance();
            manager.releaseSocketServer();
            manager.setGameId(gameId);
            // Battle type 7 is stored here and sent again as BATTLE_TYPE below, so both places
            // must change together.
            manager.setBattleType(7);
            manager.setGameName(gameName);
            manager.setGameOrient(direction);
            manager.setOpponent(matchPlayer);
            manager.setOpponentFriend(showHintMsg);
            manager.setGameUrl(url);
            manager.setJsSdkVersion(version);
            manager.setTag(tag);
            // verId is kept as the room id and battleId as the LianMai room id.
            manager.setRoomId(verId);
            manager.setLianMaiRoomId(battleId);
            RouteBuilder routeBuilder = cocosRoute(direction);
            routeBuilder.withParam("BATTLE_TYPE", 7);
            // Scene is fixed at 5 for cocos games, whatever the caller's context.
            routeBuilder.withParam("scene", 5);
            Router.open(routeBuilder);
        }
    }

    /**
     * cocos游戏错误提示语
     */
    public static int errorStringRes(String errorCode) {
        // Putting the constant first lets a null code fall through to the default message without
        // an exception; only 1002 has its own text.
        if ("1002".equals(errorCode)) {
            return R.string.cocos_game_error_get_server_fail;
        }
        return R.string.cocos_game_error_default;
    }

}
