/*
 * Base list screen for one ranking, shared by the global and friends tabs. A presenter set from
 * outside loads pages through loadRank, and the view callbacks fill a RankAdapter. The first page
 * shows its first three entries as one header item, and later pages are appended. pageIndex counts
 * the pages shown so far; pull to refresh resets it to zero, while load-more and retry ask for the
 * next one. The user's own rank appears in a separate panel below the list.
 */
package com.lanmera.globalrank.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanmera.app.GlideHelper;
import com.lanmera.base.mvp.base.BaseFragment;
import com.lanmera.base.mvp.base.LoadDataView;
import com.lanmera.championship.rank.ChampionshipRankInfo;
import com.lanmera.championship.rank.ChampionshipRoundIdInfo;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.globalrank.RankAdapter;
import com.lanmera.globalrank.RankContract;
import com.lanmera.globalrank.entity.MultipleItem;
import com.lanmera.globalrank.entity.RankInfo;
import com.lanmera.globalrank.entity.RankPageWrapper;
import com.lanmera.migo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RankFragment extends BaseFragment implements RankContract.RankView {

    private static final String TAG = RankFragment.class.getSimpleName();
    /**
     * Must be set before registerPresenters runs, or it is never bound to this view. Without a
     * presenter loadRank sends no request.
     */
    public RankContract.RankPresenter presenter;

    /**
     * Subclasses must assign this before initViews, which uses it at once.
     */
    protected RankAdapter adapter;

    @BindView(R.id.recycler_global_rank)
    RecyclerView mGlobalRankRecycelerView;

    @BindView(R.id.swipe_global_rank)
    SwipeRefreshLayout mLoadLayout;

    @BindView(R.id.tv_my_rank)
    TextView mRankNum;

    @BindView(R.id.img_my_header_avatar)
    ImageView mAvatarImageView;

    @BindView(R.id.tv_my_username)
    TextView mUserName;

    @BindView(R.id.tv_my_score)
    TextView mRankScore;

    @BindView(R.id.layout_my_rank)
    LinearLayout mRankLayout;

    /**
     * Zero-based number of the next page to request. It goes up by one each time a page with data
     * is shown.
     */
    public int pageIndex = 0;
    /**
     * A page shorter than this is taken to be the last one.
     */
    private int pageSize = 10;

    private int gameId = 0;
    private int taskId = 0;


    public int getPageSize() {
        return pageSize;
    }


    public void setPageSize(int size) {
        this.pageSize = size;
    }

    public SoloBattleGameDetail gameDetail;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_rank, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Saved state wins over the fragment arguments, so a restored fragment keeps the detail it
        // saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            gameDetail = savedInstanceState.getParcelable("saved_game_info");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                gameDetail = arguments.getParcelable("gameDetail");
            }
        }
        return view;
    }

    @Override
    protected void registerPresenters(BaseFragment.PresenterBinder binder) {
        if (presenter != null) {
            binder.bind(presenter, this);
        }
    }

    @Override
    public LoadDataView getLoadDataView() {
        return null;
    }

    public void setPresenter(RankContract.RankPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_game_info", gameDetail);
    }

    @Override
    public void initViews() {
        super.initViews();
        mGlobalRankRecycelerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mGlobalRankRecycelerView.setAdapter(adapter);

        // The loading view is shown as the adapter's empty view until the first page arrives.
        showLoading();

        adapter.setLoadMoreView(new RankLoadMoreView());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadRank(gameDetail);
            }
        }, mGlobalRankRecycelerView);

        // Refresh restarts at page 0 and turns load-more off while the request is pending.
        // hideLoading3 turns it back on.
        mLoadLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadRank(gameDetail);
                adapter.setEnableLoadMore(false);
            }
        });

        loadRank(gameDetail);
    }

    @Override
    public void showRankPage(RankPageWrapper pageWrapper) {
        if (pageWrapper != null && pageWrapper.getRankPageInfo() != null) {
            List<RankInfo> data = pageWrapper.getRankPageInfo().getData();

            if (data != null) {

                // On page 0 the list is replaced; on later pages items are appended.
                if (pageIndex == 0) {

                    List<MultipleItem> items = null;

                    // the first three entries are grouped into one header item
                    if (data.size() > 3) {
                        List<RankInfo> header = data.subList(0, 3);
                        items = buildItems(data.subList(3, data.size()));
                        items.add(0, buildHeaderItem(header));
                    } else {
                        items = new ArrayList<>(1);
                        items.add(buildHeaderItem(data.subList(0, data.size())));
                    }
                    adapter.setNewData(items);
                } else {
                    List<MultipleItem> items = buildItems(data);
                    adapter.addData(items);
                }
                adapter.loadMoreComplete();

                // With pageSize 10, a page of 7 entries ends load-more. A full page of 10 leaves
                // it open for another request.
                if (data.size() < pageSize) {
                    showNoMoreData();
                }

                if (pageWrapper.getUserRankInfo() != null) {
                    showUserRank(pageWrapper.getUserRankInfo());
                }

                // The page index goes up only when data was not null, so a null page is requested
                // again next time.
                pageIndex++;
            }

        }
    }

    /**
     * Wraps the whole list as one RANK_HEADER item.
     */
    public <T> MultipleItem buildHeaderItem(List<T> data) {
        return new MultipleItem(MultipleItem.RANK_HEADER, data);
    }

    /**
     * Wraps each entry as its own RANK_NORMAL item, keeping the order.
     */
    public <T> List<MultipleItem> buildItems(List<T> data) {
        List<MultipleItem> items = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            items.add(new MultipleItem(MultipleItem.RANK_NORMAL, data.get(index)));
        }
        return items;
    }

    public void showUserRank(RankInfo rankInfo) {
        if (rankInfo != null) {

            // A rank of zero or less, like a null info, hides the panel.
            if (rankInfo.getRank() <= 0) {
                mRankLayout.setVisibility(View.GONE);
                return;
            }

            mRankLayout.setVisibility(View.VISIBLE);

            // Ranks from 1000 up all show as "1000+", so 1234 shows "1000+" and 999 shows "999".
            if (rankInfo.getRank() >= 1000) {
                mRankNum.setText("1000+");
            } else {
                mRankNum.setText(String.valueOf(rankInfo.getRank()));
            }

            // An empty avatar url or nickname leaves whatever the view already showed.
            if (!TextUtils.isEmpty(rankInfo.getAvatarUrl())) {
                GlideHelper.getXgameManager(getContext())
                        .load(rankInfo.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar)
                        .into(mAvatarImageView);
            }

            if (!TextUtils.isEmpty(rankInfo.getNickName())) {
                mUserName.setText(rankInfo.getNickName());
            }

            mRankScore.setText(String.valueOf(rankInfo.getGameScore()));
        } else {
            mRankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showChampionshipRank(ChampionshipRankInfo info) {

    }

    @Override
    public void showRoundIds(List<ChampionshipRoundIdInfo> infos) {

    }

    /**
     * Ends both the pull-to-refresh spinner and the pause that onRefresh put on load-more.
     */
    @Override
    public void hideLoading3() {
        mLoadLayout.setRefreshing(false);
        adapter.setEnableLoadMore(true);
    }

    @Override
    public void showEmptyView() {
        View emptyLayout = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        emptyLayout.setVisibility(View.VISIBLE);
        adapter.setEmptyView(emptyLayout);
        // The data is cleared, so the empty view set above is what shows.
        adapter.setNewData(null);
        showUserRank(null);
    }

    @Override
    public void showLoading() {
        View loadingLayout = View.inflate(getActivity(), R.layout.view_loading, null);
        loadingLayout.setVisibility(View.VISIBLE);
        adapter.setEmptyView(loadingLayout);
        showUserRank(null);
    }

    @Override
    public void showNoMoreData() {
        adapter.loadMoreEnd();
    }

    @Override
    public void showLoadMoreError() {
        adapter.loadMoreFail();
    }

    /**
     * Clears the list and shows a failure view. Its retry button asks again for the current
     * pageIndex.
     */
    @Override
    public void showRefreshError() {
        adapter.setNewData(null);
        View emptyLayout = View.inflate(getActivity(), R.layout.view_failed_load_data, null);
        emptyLayout.setVisibility(View.VISIBLE);
        adapter.setEmptyView(emptyLayout);
        TextView retryText = (TextView) emptyLayout.findViewById(R.id.retry);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRank(gameDetail);
            }
        });

        showUserRank(null);
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public int getRoundId() {
        return 0;
    }

    /**
     * A null gameInfo sends ids 0 and 0. The game id string is parsed as an int.
     */
    private void loadRank(SoloBattleGameDetail gameInfo) {
        if (gameInfo == null) {
            gameId = 0;
            taskId = 0;
        } else {
            gameId = Integer.valueOf(gameInfo.getGameId());
            taskId = gameInfo.getTaskId();
        }
        if (presenter != null) {
            presenter.loadRankPage(gameId, taskId, pageIndex, pageSize);
        }
    }
}
