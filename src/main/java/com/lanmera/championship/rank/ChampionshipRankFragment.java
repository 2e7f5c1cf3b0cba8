/*
 * Shows the championship rank list for one round on top of the shared RankFragment. newInstance
 * stores the round id in the arguments, and onViewCreated reads it and swaps in the adapter with
 * the round picker. showChampionshipRank receives pages: the first page is split into a top-three
 * header plus normal rows, and later pages are appended. pageIndex, shared with the base class,
 * decides which path runs and is reset when another round is chosen.
 */
package com.lanmera.championship.rank;

import android.os.Bundle;
import android.view.View;

import com.lanmera.globalrank.entity.MultipleItem;
import com.lanmera.globalrank.ui.RankFragment;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipRankFragment extends RankFragment
{
    private int                  roundId;
    private ChampionshipRankAdapter championshipAdapter;

    /**
     * Puts the round id in the arguments Bundle, which the fragment manager keeps across
     * recreation, rather than in a field.
     */
    public static ChampionshipRankFragment newInstance(int roundId)
    {
        ChampionshipRankFragment fragment = new ChampionshipRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("roundId", roundId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requests 50 rows per page, the threshold showChampionshipRank uses to detect the last
        // page.
        setPageSize(50);
        if (presenter == null)
        {
            presenter = new RankPresenter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Falls back to -1 if the key is absent from a non-null Bundle.
            roundId = bundle.getInt("roundId", -1);
        }
        // Replaces the base adapter with one that has the round picker. championshipAdapter is the typed
        // alias used by showRoundIds.
        adapter = new ChampionshipRankAdapter(null, this);
        championshipAdapter = (ChampionshipRankAdapter) adapter;
        initViews();
        // Starts loading only after the adapter and views are set up, so the first page has a list
        // to fill.
        presenter.onUserIdChanged(0L);
    }

    @Override
    public int getRoundId()
    {
        return roundId;
    }

    /**
     * Called from the adapter's round picker when the user selects a different round.
     */
    public void reloadForRound(int newRoundId)
    {
        roundId = newRoundId;
        // Resetting to 0 makes the next showChampionshipRank replace the list instead of appending
        // to it.
        pageIndex = 0;
        presenter.loadRankPage(0, 0, 0, 50);
    }

    @Override
    public void showChampionshipRank(ChampionshipRankInfo championshipRankInfo)
    {
        List<ChampionshipRankInfo.PaginationBean.DataBean> rankInfos = new ArrayList<>();

        rankInfos.addAll(championshipRankInfo.getPagination().getDataList());

        // Handles a first page. For example, 50 entries produce a header built from entries 0 to 2
        // followed by 47 normal rows, and 2 entries produce a single header built from both.
        if (pageIndex == 0)
        {
            List<MultipleItem> data;
            // the first three entries form the header item on the first page
            if (rankInfos.size() > 3)
            {
                data = buildItems(rankInfos.subList(3, rankInfos.size()));
                data.add(0, buildHeaderItem(rankInfos.subList(0, 3)));
            }
            else
            {
                data = new ArrayList<>(2);
                data.add(buildHeaderItem(rankInfos.subList(0, rankInfos.size())));
            }
            adapter.setNewData(data);
        }
        else
        {
            // Handles later pages, which have no header, so every entry becomes a normal row
            // appended after the existing ones.
            List<MultipleItem> data = buildItems(rankInfos);
            adapter.addData(data);
        }

        adapter.loadMoreComplete();

        // A short page, such as 12 rows against a page size of 50, marks the end of the list.
        if (rankInfos.size() < getPageSize())
        {
            showNoMoreData();
        }

        if (championshipRankInfo.getUserRankInfo() != null)
        {
            showUserRank(championshipRankInfo.getUserRankInfo());
        }
        // Counts pages received, so the next response takes the append path.
        pageIndex++;
    }

    @Override
    public void showRoundIds(List<ChampionshipRoundIdInfo> roundIdInfos)
    {
        // Ignores null or empty lists, so the picker keeps whatever state it already had.
        if (championshipAdapter != null && roundIdInfos != null && roundIdInfos.size() > 0)
            championshipAdapter.setRounds(true, roundIdInfos);
    }
}
