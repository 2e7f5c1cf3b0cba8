/*
 * Shows the solo-game rank list through a FriendsRankPresenter and a fresh RankAdapter for each
 * view, then sends a page-view statistic whose has_friend flag comes from the shown data. An empty
 * view reports 0. A rank page reports only when it is page 0, so later pages add no report. The
 * report also carries the game id and battle type when gameDetail is set.
 */
package com.lanmera.globalrank.ui;

import android.os.Bundle;
import android.view.View;

import com.google.common.collect.Maps;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.globalrank.FriendsRankPresenter;
import com.lanmera.globalrank.RankAdapter;
import com.lanmera.globalrank.entity.MultipleItem;
import com.lanmera.globalrank.entity.RankInfo;
import com.lanmera.globalrank.entity.RankPageWrapper;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.util.BirthdayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Solo game rank list fragment.
 */
public class SoloRankFragment extends RankFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created only when none is set yet, so an existing one is kept rather
        // than replaced.
        if (presenter == null) {
            presenter = new FriendsRankPresenter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view gets its own empty adapter, assigned before initViews runs.
        List<MultipleItem> rankInfoList = new ArrayList<>();
        adapter = new RankAdapter(rankInfoList);
        initViews();
    }

    @Override
    public void showRankPage(RankPageWrapper data) {
        super.showRankPage(data);
        // The statistic is sent after the superclass has handled the page, so one report follows
        // each shown page.
        reportPageStatistics(data);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        reportPageStatistics(null);
    }

    /**
     * A null argument means the empty view. With one entry, the flag depends on userRankInfo:
     * entries [me] plus userRankInfo give 0, while [someone] with no userRankInfo gives 1. Two or
     * more entries always give 1.
     */
    private void reportPageStatistics(RankPageWrapper data) {
        if (data == null) {
            reportPage(0);
        } else {
            if (data.getRankPageInfo().getPageNo() == 0) { //first page only
                List<RankInfo> rankInfoList = data.getRankPageInfo().getData();
                if (rankInfoList == null || rankInfoList.size() <= 0) {
                    reportPage(0);
                } else {
                    if (rankInfoList.size() == 1) {
                        // A single entry together with the user's own rank info is counted as the
                        // user alone, with no friends.
                        if (data.getUserRankInfo() != null) { //friend size = 0, so list size = 1
                            reportPage(0);
                        } else {
                            reportPage(1);  //got friends
                        }
                    } else {
                        reportPage(1);  //got friends
                    }
                }

            }
        }

    }

    /**
     * Takes the game params map and adds has_friend, with the 0 or 1 flag converted through
     * BirthdayUtils.intToString, before reporting.
     */
    private void reportPage(int hasFriend) {
        Map<String, String> extras = buildGameParams(gameDetail);
        extras.put("has_friend", BirthdayUtils.intToString(hasFriend));
        PageViewReport pageViewLog = new PageViewReport();
        pageViewLog.setUrl("单人赛游戏榜单页");
        pageViewLog.setExtras(extras);
        StatisticReporter.report(pageViewLog);
    }

    /**
     * Returns a new mutable HashMap so the caller can add keys. A null gameDetail yields an empty
     * map, so the report carries only has_friend.
     */
    private static Map<String, String> buildGameParams(SoloBattleGameDetail gameDetail) {
        Map<String, String> gameParams = Maps.newHashMap();
        if (gameDetail != null) {
            gameParams.put("game_id", gameDetail.getGameId());
            gameParams.put("battle_type", BirthdayUtils.intToString(gameDetail.getClientBattleType()));
        }
        return gameParams;
    }
}
