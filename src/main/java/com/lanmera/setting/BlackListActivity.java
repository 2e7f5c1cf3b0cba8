/*
 * Shows the account blacklist in a vertical RecyclerView and lets the user unblock entries.
 * onCreate binds views, builds the adapter, shows a loading state and asks BlacklistManager for
 * the list, which mQueryCallback puts into the adapter. A child click on a row stores its position
 * in mSelectedPosition and asks BlacklistManager to remove that account; mRemoveCallback then
 * deletes the stored row. Page views and clicks are reported through PageViewReport and
 * ReachReport.
 */
package com.lanmera.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.lanmera.migo.R;
import com.lanmera.setting.adapter.BlackListAdapter;
import com.lanmera.setting.api.SettingObserver;
import com.lanmera.setting.bean.BlackInfo;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends ToolbarActivity  {

    @BindView(R.id.rv_blacklist)
    RecyclerView mRvBlacklist;

    private BlackListAdapter mBlackListAdapter;
    /**
     * Receives the list query result, which it casts to List<BlackInfo>. Both outcomes hide the
     * loading indicator; only a success reports the page view.
     */
    private SettingObserver mQueryCallback = new SettingObserver() {//查询黑名单的回调，更新列表
        @Override
        public void onSuccess2(Object result) {
            onListLoaded((List<BlackInfo>) result);
        }

        @Override
        public void onError(String error) {//callback_failed
            hideLoading2();
        }

        public void onListLoaded(List<BlackInfo> list) {// callback_success
            hideLoading2();
            // A null list leaves whatever the adapter already shows.
            if (list != null) {
                mBlackListAdapter.setNewData(list);
            }

            trackPageView();
        }

        @Override
        public void onFinish() {//callback_complete

        }
    };

    /**
     * Receives the unblock result. The JsonObject body is not inspected, so any success removes
     * the row stored in mSelectedPosition.
     */
    private SettingObserver mRemoveCallback = new SettingObserver() {
        @Override
        public void onSuccess2(Object result) {
            onRemoveResult((JsonObject) result);
        }

        @Override
        public void onError(String error) {//callback_failed
            hideLoading2();
        }

        public void onRemoveResult(JsonObject result) {// callback_success
            // -1 means no row is waiting for removal, so a success with nothing selected only
            // hides the loading indicator.
            if (mSelectedPosition != -1) {//判断是否选中
                // Removes straight from the adapter's data list, so the view changes only through
                // the notifyDataSetChanged call below. For example, with rows A, B, C and position
                // 1 stored, B goes and C moves to position 1.
                BlackInfo blackInfo = mBlackListAdapter.getData().remove(mSelectedPosition);
                if (blackInfo != null) {
                    mBlackListAdapter.notifyDataSetChanged();//刷新
                    mSelectedPosition = -1;
                }

                trackClick("移除", blackInfo.accountId);

            }
            hideLoading2();
        }

        @Override
        public void onFinish() {//callback_complete

        }
    };

    /**
     * The row click listener sets this and mRemoveCallback consumes it and resets it to -1. A
     * second click before the first response overwrites it.
     */
    private int mSelectedPosition = -1;//标识是否选中

    /**
     * Views must be bound before setupToolbar uses mRvBlacklist, and the adapter must exist before
     * the query result reaches mQueryCallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        ButterKnife.bind(this);
        setupToolbar();
        onUploadFailed();
        setupNavigation();
    }

    /**
     * Despite its name, sets the title, shows the loading indicator and starts the blacklist
     * query.
     */
    private void onUploadFailed() {
        setTitleRes(R.string.blacklist_management);//标题中显示
        showLoading2();
        loadBlackList();
    }

    /**
     * Despite its name, sets up the list with a vertical LinearLayoutManager and a new
     * BlackListAdapter.
     */
    private void setupToolbar() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);//设置RecycleView的layoutmanager，存放list
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvBlacklist.setLayoutManager(layoutManager);

        mBlackListAdapter = new BlackListAdapter(this);
        mRvBlacklist.setAdapter(mBlackListAdapter);
    }

    /**
     * Only clicks on child views inside a row trigger an unblock; plain row clicks do nothing.
     */
    private void setupNavigation() {//解除拉黑部分的点击事件设置
        mRvBlacklist.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                BlackInfo user = (BlackInfo) adapter.getItem(position);
                // A null item is ignored, which leaves mSelectedPosition and the loading state
                // unchanged.
                if (user != null) {// 要解除拉黑的条目
                    mSelectedPosition = position;
                    showLoading2();
                    unblockUser(user);

                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void loadBlackList() {
        BlacklistManager.getInstance().loadBlackList(3,mQueryCallback);
    }

    private void unblockUser(BlackInfo user) {
        if (user != null) {
            BlacklistManager.getInstance().removeBlack(user.accountId,mRemoveCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only this activity's own fields. Any reference BlacklistManager already holds to
        // these callbacks is not changed by this.
        if (mQueryCallback != null) {
            mQueryCallback = null;
        }
        if (mRemoveCallback != null) {
            mRemoveCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Reported after the default back handling, with an empty id, so trackClick adds no
        // other_id extra.
        trackClick("返回", "");
    }

    private void trackPageView() {
        PageViewReport pageViewReport = new PageViewReport();
        pageViewReport.setUrl("黑名单管理页");
        pageViewReport.report();
    }

    /**
     * Builds a CLICK reach event for the blacklist page. other_id is attached only when otherId is
     * non-empty: it is the account id on unblock and is absent on back press.
     */
    private void trackClick(String pageName, String otherId) {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withElementType("btn")
                .withPageName(pageName)
                .withTitle("跳转链接")
                .withExtra2("黑名单管理页")
                .withExtra1("黑名单管理页")
                .setReachType(1);

        if (!TextUtils.isEmpty(otherId)) {
            Map<String, String> extra = new HashMap<>();
            extra.put("other_id", otherId);
            builder.withExtras(extra);
        }

        ReachReport report = new ReachReport(builder);
        report.report();
    }
}
