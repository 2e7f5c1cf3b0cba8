/*
 * Web game screen for games launched with "cocos" as GV. It adds the session and locale to the URL
 * and reports exceptions with its own label.
 */
package com.lanmera.game.single;

import android.net.Uri;

import com.lanmera.account.AccountManager;
import com.lanmera.game.battle.BattleRules;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.BirthdayUtils;

import java.util.Locale;
import java.util.Map;

public class SingleGameCocosActivity extends SingleGameActivity {

    /**
     * Adds token, roomId, gameId, gameType, the current rule id and GV=cocos to the game URL. It
     * relies on roomId having been set in onCreate before this call.
     */
    @Override
    protected String getLaunchUrl() {
        int ruleId = BattleRules.getInstance().getRuleId();
        Uri uri = Uri.parse(gameUrl);
        Uri.Builder builder = uri.buildUpon();

        builder.appendQueryParameter("token", AccountManager.getInstance().getToken());
        builder.appendQueryParameter("roomId", roomId);
        builder.appendQueryParameter("gameId", String.valueOf(gameId));
        builder.appendQueryParameter("gameType", String.valueOf(gameType));
        builder.appendQueryParameter("ruleId", String.valueOf(ruleId));
        builder.appendQueryParameter("GV", "cocos");

        // The locale country and language are added only when they are non-empty, so the page may
        // receive neither, one or both.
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
     * Adds the error text to the shared stat params and reports it as a game exception.
     */
    @Override
    protected void reportGameException(String error) {
        Map<String, String> params = buildStatParams();
        params.put("error", error);
        StatisticReporter.report("GameException", "游戏进程页", "游戏事件", "COCOS游戏异常", params, null);
    }

}
