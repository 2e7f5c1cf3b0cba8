/*
 * Lets the user search friends by keyword and shows the matches in a paged list whose rows open a
 * chat. Pressing Enter runs performSearch, which clears old results, shows the loading layout and
 * asks SearchResultViewModel for offset 0. Scrolling to the end asks for the next page at an
 * offset equal to the rows already shown. Results and errors return through the ViewModel's
 * LiveData into onChanged, and showEmptyState chooses which of three layouts the empty list shows.
 * Search, load-more and result events go to StatisticReporter, with searchPending limiting the
 * result report to the first page of each search.
 */
package com.lanmera.friends.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanmera.account.AccountManager;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.friends.adapter.SearchResultAdapter;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.viewmodel.Resource;
import com.lanmera.friends.viewmodel.SearchResultViewModel;
import com.lanmera.router.core.Router;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.BaseActivity;
import com.lanmera.ui.activity.invite.view.ObservedRecyclerView;
import com.lanmera.util.BirthdayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements Observer<Resource<FriendListResponse>> {

    @BindView(R.id.ev_search_editor)
    EditText mEvSearchEditor;

    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    @BindView(R.id.rv_search_results)
    ObservedRecyclerView mRvSearchResults;

    @BindView(R.id.tv_username)
    TextView mTvUsername;

    @BindView(R.id.tv_id)
    TextView mTvID;

    /**
     * Array order fixes the showEmptyState indices: 0 for empty input, 1 for no result, 2 for
     * loading.
     */
    @BindViews({R.id.empty_layout, R.id.no_result_layout, R.id.loading_layout})
    View[] mEmptyLayouts;

    private SearchResultViewModel viewModel;
    private SearchResultAdapter resultAdapter;

    /**
     * The last submitted keyword, reused by loadMore so later pages match the first.
     */
    private String keyword;
    /**
     * Set by each new search and cleared when its first page arrives.
     */
    private boolean searchPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Binding must precede initViews, which uses the bound views.
        ButterKnife.bind(this);

        initViewModel();
        initViews();
    }

    @Override
    protected PageViewReport getStatisticPage() {
        return new PageViewReport("搜索好友页");
    }

    // hides the soft keyboard
    protected void onUploadFailed() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skipped when the activity is destroyed or nothing has focus, since then there is no
        // window token to pass.
        if (inputMethodManager != null && !isDestroyed() && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initViewModel() {
        // Taken from this activity, so the same ViewModel and its LiveData survive a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        viewModel.getSearchResults().observe(this, this);
    }

    private void initViews() {
        bindSearchInput();

        setupResultList();

        // Without user info, both labels are left as the layout set them.
        if (AccountManager.getInstance().getUserInfo() != null) {
            mTvUsername.setText(String.valueOf(AccountManager.getInstance().getUserInfo().getNickname()));
            mTvID.setText(String.valueOf(AccountManager.getInstance().getUserId()));
        }
    }

    private void bindSearchInput() {
        mEvSearchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text hides the clear button, drops the results and shows the
                // empty-input layout.
                if (TextUtils.isEmpty(s)) {
                    mIvClear.setVisibility(View.GONE);
                    clearResults();
                    showEmptyState(0);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mEvSearchEditor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press starts one search; the key is
                // consumed only if a search actually began.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            return performSearch();
                    }
                }
                return false;
            }
        });
    }

    private void setupResultList() {
        mRvSearchResults.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchResultAdapter(this);
        mRvSearchResults.setAdapter(resultAdapter);
        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Friend friend = resultAdapter.getData().get(position);
                // A non-numeric account id throws NumberFormatException when parsed.
                Router.open(ChatActivity.buildChatUrl(Long.valueOf(friend.getAccountId())));
            }
        });

        resultAdapter.setEnableLoadMore(true);
        resultAdapter.setLoadMoreView(new LoadMoreFooterView());
        // Passing the RecyclerView ties load-more requests to that list's scrolling.
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRvSearchResults);
    }

    @OnClick(R.id.iv_back)
    public void onBackClicked() {
        onUploadFailed();
        // finish runs 100 ms after the keyboard hide request, posted through the editor.
        mEvSearchEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @OnClick(R.id.iv_clear)
    public void clearEditText() {
        // The empty text triggers afterTextChanged, which clears results and resets the empty
        // layout.
        mEvSearchEditor.setText("");
    }

    /**
     * Example: showEmptyState(2) hides layouts 0 and 1 and makes the loading layout the list's
     * empty view; showing it is left to setEmptyView. An index outside 0 to 2 hides all three.
     */
    private void showEmptyState(int index) {
        final int N = mEmptyLayouts.length;
        for (int i = 0; i < N; ++i) {
            if (index == i) {
                mRvSearchResults.setEmptyView(mEmptyLayouts[i]);
            } else {
                mEmptyLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    private boolean performSearch() {
        keyword = String.valueOf(mEvSearchEditor.getText()).trim();
        // A keyword that BirthdayUtils.isEmpty rejects starts nothing, and the Enter key is not
        // consumed.
        if (BirthdayUtils.isEmpty(keyword)) {
            return false;
        }

        searchPending = true;
        trackSearchClick(keyword);

        // Old rows are cleared and the loading layout set before the request, so the first page
        // lands in an empty list.
        prepareSearch();
        viewModel.search(keyword, 0);
        return true;
    }

    private void clearResults() {
        resultAdapter.getData().clear();
        resultAdapter.notifyDataSetChanged();
    }

    private void loadMore() {
        trackLoadMoreClick();
        // Example: with 10 rows shown, the next page is requested at offset 10.
        viewModel.search(keyword, resultAdapter.getData().size());
    }

    @Override
    public void onChanged(Resource<FriendListResponse> resource) {
        if (resource == null || resource.status == Resource.Status.ERROR) {
            showLoadError();
            return;
        }

        if (resource.status == Resource.Status.SUCCESS) {
            showResults(resource.data.friends);
        }
    }

    private void prepareSearch() {
        onUploadFailed();
        clearResults();
        showEmptyState(2);
    }

    private void showResults(List<Friend> data) {
        // Loading has ended, so an empty list now shows the no-result layout.
        showEmptyState(1);

        // A page of 10 or more rows allows another load-more request; fewer, or none, ends paging.
        // Example: 7 rows appends them and ends paging.
        if (data == null || data.size() <= 0) {
            resultAdapter.loadMoreEnd();
        } else {
            resultAdapter.addData(data);
            if (data.size() >= 10) {
                resultAdapter.loadMoreComplete();
            } else {
                resultAdapter.loadMoreEnd();
            }
        }

        // Load-more pages find the flag already cleared, so only the first page of a search
        // reports.
        if (searchPending) {
            searchPending = false;
            boolean hasResult = data != null && data.size() > 0;
            trackSearchResult(hasResult, true);
        }
    }

    private void showLoadError() {
        showEmptyState(1);
        // Marks the load-more footer as failed; the error is reported for load-more failures as
        // well as first-page ones.
        resultAdapter.loadMoreFail();

        ToastUtils.show(this, R.string.net_error_text);
        trackSearchResult(false, false);
    }

    public String getKeyword() {
        return keyword;
    }

    private void trackSearchClick(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("search_text", text);

        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("搜索好友页搜索按钮")
                .withElementType("btn")
                .withExtra1("搜索好友页")
                .withExtra2("搜索好友页")
                .withTitle("")
                .withExtras(params);
        StatisticReporter.report(builder.build());
    }

    private void trackLoadMoreClick() {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("搜索好友结果页显示更多按钮")
                .withElementType("btn")
                .withExtra1("搜索好友结果页")
                .withExtra2("搜索好友结果页")
                .withTitle("")
                .withExtras((Map) null);
        StatisticReporter.report(builder.build());
    }

    private void trackSearchResult(boolean hasResult, boolean hasRemark) {
        Map<String, String> params = new HashMap<>();
        params.put("has_result", hasResult ? "1" : "0");
        // remark is "1" on the success path and "0" on the error path.
        params.put("remark", hasRemark ? "1" : "0");
        StatisticReporter.report(new PageViewReport("搜索好友结果页", params));
    }
}
