/*
 * Web game screen for games launched with "suotuo" as GV. The launch URL carries a JSON context,
 * the score to reach next and the device locale. Exceptions are reported under this game kind's
 * own label.
 */
package com.lanmera.game.single;

import android.net.Uri;

import com.lanmera.account.AccountManager;
import com.lanmera.common.util.Logger;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.BirthdayUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleGameSutoActivity extends SingleGameActivity {

    /**
     * Packs the game context into the X_Transparent JSON. It then appends the token, that JSON,
     * targetScore and GV. getNextLevelScore is ready here because onCreate loads levels first.
     */
    @Override
    protected String getLaunchUrl() {
        String X_Transparent = "";

        try {
            JSONObject paramAdd = new JSONObject();
            paramAdd.put("gameId", gameId);
            paramAdd.put("gameType", String.valueOf(gameType));
            paramAdd.put("userId", AccountManager.getInstance().getUserId());
            // Game type 10 sends its round id; every other type sends the task id instead.
            if (gameType == 10) {
                paramAdd.put("roundId", roundId);
            } else {
                paramAdd.put("taskId", taskId);
            }
            X_Transparent = paramAdd.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("SingleGameSutoActivity", "onCreate() : X_Transparent - " + X_Transparent);
        Uri uri = Uri.parse(gameUrl);
        Uri.Builder builder = uri.buildUpon();

        builder.appendQueryParameter("token", AccountManager.getInstance().getToken());
        builder.appendQueryParameter("X_Transparent", X_Transparent);
        // targetScore is 999999 once the best score reaches the top level, and 0 when there are no
        // levels.
        builder.appendQueryParameter("targetScore", BirthdayUtils.intToString(getNextLevelScore()));
        builder.appendQueryParameter("GV", "suotuo");

        // The locale country and language are added only when they are non-empty.
        Locale deLocale = Locale.getDefault();
        if (deLocale != null) {
            String m_country = deLocale.getCountry();
            String m_language = deLocale.getLanguage();
            if (!BirthdayUtils.isEmpty(m_country)) {
                builder.appendQueryParameter("X-Locale-Country", m_country);
            }
            if (!BirthdayUtils.isEmpty(m_language)) {
                builder.appendQueryParameter("X-Locale-Lang", m_language);
            }
        }

        return builder.build().toString();
    }

    /**
     * Reports exceptions under this game kind's label instead of the one used in the base class.
     */
    @Override
    protected void reportGameException(String error) {
        Map<String, String> params = buildStatParams();
        params.put("error", error);
        StatisticReporter.report("GameException", "游戏进程页", "游戏事件", "索拓游戏异常", params, null);
    }
}
