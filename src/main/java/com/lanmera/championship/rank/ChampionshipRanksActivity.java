/*
 * Hosts the championship rank fragment for a round, taking the round, game and score from its
 * Intent extras. The static start method navigates through the app router with the same three
 * keys. The extras feed the fragment's round argument and the statistics sent when the back button
 * is tapped.
 */
package com.lanmera.championship.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmera.championship.stat.StatParams;
import com.lanmera.championship.stat.StatParamsMapper;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.ui.activity.BaseActivity;

public class ChampionshipRanksActivity extends BaseActivity
{
    /**
     * All three fields stay -1 when a key is missing from a non-null Intent, and 0 if getIntent
     * returned null.
     */
    private int gameId;
    private int     roundId;
    private int     score;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_activity_allrank);
        StatusBarUtil.setStatusBar(this);

        // Reports the tap with the game id, score and round id read in initFragment, then closes
        // the screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StatisticReporter.report("CLICK", null, "奖品赛周榜返回按钮", "btn", "跳转链接", "奖品赛周榜",
                    "奖品赛周榜",
                    StatParamsMapper.toMap(new StatParams().setGameId(String.valueOf(gameId)).setScore(score).setBsId(roundId)));
                finish();
            }
        });
        initFragment();
    }

    private void initFragment()
    {
        Intent data = getIntent();
        if (data != null)
        {
            roundId = getIntent().getIntExtra("roundId", -1);
            gameId = getIntent().getIntExtra("gameId", -1);
            score = getIntent().getIntExtra("score", -1);
        }
        // replace rather than add avoids stacking a second rank fragment inside the container.
        getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_allRank, ChampionshipRankFragment.newInstance(roundId))
                                    .commit();
    }

    public static void start(Context context, int roundId, int score, int gameId)
    {

        // Navigates by route URI instead of an explicit Intent. The parameter names match the
        // extras read in initFragment.
        final RouteBuilder builder = new RouteBuilder("xgame://migo.com/rank/all");
        builder.withParam("roundId", roundId);
        builder.withParam("score", score);
        builder.withParam("gameId", gameId);

        Router.navigate(builder);
    }
}
