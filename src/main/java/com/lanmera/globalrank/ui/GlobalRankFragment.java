package com.lanmera.globalrank.ui;

import android.os.Bundle;
import android.view.View;

import com.lanmera.globalrank.GlobalRankPresenter;
import com.lanmera.globalrank.RankAdapter;
import com.lanmera.globalrank.entity.MultipleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rank list fragment backed by {@link GlobalRankPresenter}.
 */
public class GlobalRankFragment extends RankFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter assigned before onCreate is kept; only a missing one is replaced with
        // GlobalRankPresenter.
        if (presenter == null) {
            presenter = new GlobalRankPresenter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every new view gets a new empty adapter, filled again from page 0, and it is assigned
        // before initViews runs.
        List<MultipleItem> rankInfoList = new ArrayList<>();
        adapter = new RankAdapter(rankInfoList);
        pageIndex = 0;
        initViews();
    }
}
