/*
 * Loads the current user's report list into a vertical RecyclerView and passes a tapped report to
 * ReportRouter.openReportDetail. onCreate binds the views and creates the adapter in setupToolbar.
 * It then calls onUploadFailed, which sets the title, starts the request and hides the reply red
 * point, and finally setupNavigation adds the row and error-layout listeners. The response comes
 * back through reportCallback: on success the error layout is hidden, the rows replace the adapter
 * data and a page view is sent. On error the layout switches to error type 2, and a tap on it in
 * that state switches to type 1 and requests again.
 */
package com.lanmera.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanmera.account.AccountManager;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.migo.R;
import com.lanmera.setting.adapter.ReportListAdapter;
import com.lanmera.setting.bean.ReportInfo;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.util.IdSequence;
import com.lanmera.util.ReportRouter;
import com.lanmera.widget.ErrorLayout;

import java.util.List;

/**
 * 举报列表页
 */
public class ReportListActivity extends ToolbarActivity {

    /**
     * Receives its layout manager and adapter in setupToolbar and its row click listener in
     * setupNavigation.
     */
    @BindView(R.id.rv_report_list)
    RecyclerView mRvReportList;
    /**
     * Hidden after a successful response and set to error type 2 on failure; its click listener
     * reloads only from that state.
     */
    @BindView(R.id.error_layout)
    com.lanmera.widget.ErrorLayout mErrorLayout;

    /**
     * Created in setupToolbar before loadReportList runs, so a response always has an adapter to
     * fill.
     */
    ReportListAdapter reportAdapter;
    /**
     * The handler is a raw PackHandler, so onSuccess2 receives untyped data and casts it to a
     * ReportInfo list before handing it to handleResult.
     */
    private PackHandler<List<ReportInfo>> reportCallback = new PackHandler() {
        @Override
        protected void onSuccess2(Object data) {
            handleResult((List<ReportInfo>) data);
        }
        // A null list still hides the error layout and sends the page view, but leaves the adapter
        // untouched.
        protected void handleResult(List<ReportInfo> data) {
            mErrorLayout.setVisibility(View.GONE);
            if (data != null) {
                showReports(data);
            }
            trackPageView();
        }
        @Override
        protected void onError(String code) {
            mErrorLayout.setErrorType(2);
        }
        @Override
        protected void onFinish() {
        }
    };



    /**
     * ButterKnife.bind must come first because every later step reads bound views. setupToolbar
     * must run before onUploadFailed, because the request started there writes into reportAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        ButterKnife.bind(this);
        setupToolbar();
        onUploadFailed();
        setupNavigation();
    }

    /**
     * Runs once at creation: sets the title, starts the first request and hides the reply red
     * point.
     */
    private void onUploadFailed() {
        setTitleRes(R.string.report_list_title);
        loadReportList();
        ReplyRedPoint.setRedPointVisible(false);
    }

    /**
     * Gives the list a vertical LinearLayoutManager and a new ReportListAdapter built with this
     * activity.
     */
    private void setupToolbar() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvReportList.setLayoutManager(layoutManager);
        reportAdapter = new ReportListAdapter(this);
        mRvReportList.setAdapter(reportAdapter);
    }

    private void setupNavigation() {
        mRvReportList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When getItem returns null for the position, no detail is opened and no click is
                // tracked.
                ReportInfo entity = (ReportInfo) adapter.getItem(position);
                if (entity != null) {
                    // The detail is opened with appContext, and the click event carries the report
                    // id as a string.
                    ReportRouter.openReportDetail(appContext, entity);
                    trackItemClick(String.valueOf(entity.id));
                }
            }
        });
        mErrorLayout.setOnErrorLayoutListener(new ErrorLayout.OnErrorLayoutListener() {
            @Override
            public void onLayoutClick(int type) {
                // Only error type 2, which reportCallback.onError sets, starts a reload. The
                // layout switches to type 1 before the request is sent.
                if (type == 2) {
                    mErrorLayout.setErrorType(1);
                    loadReportList();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_REPORT_DETAIL results with RESULT_OK redraw the list. The items already held
        // are rebound without a new request.
        if (requestCode == IdSequence.IdKinds.REQUEST_REPORT_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                reportAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The numeric user id is sent as a string, and each call reuses the same reportCallback.
     */
    private void loadReportList() {
        String userId = String.valueOf(AccountManager.getInstance().getUserId());
        ServiceLocator
                .getSettingService()
                .getReportList(userId)
                .enqueue(reportCallback);
    }

    /**
     * A footer is added only when the list has rows. An empty list still replaces the adapter
     * data, so the adapter is left with no rows.
     */
    private void showReports(List<ReportInfo> reports) {
        if (reports.size() != 0) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View footerView = inflater.inflate(R.layout.item_report_list_footer, null, false);
            reportAdapter.addFooterView(footerView);
        }
        reportAdapter.setNewData(reports);
    }

    /**
     * Clears the field so the activity no longer refers to the callback. A request that is already
     * enqueued keeps the reference it was given.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportCallback != null) {
            reportCallback = null;
        }
    }

    /**
     * Called after every successful response, so a retry that succeeds sends another page view.
     */
    private void trackPageView() {
        final PageViewReport report = new PageViewReport();
        report.setUrl("举报列表");
        report.report();
    }

    /**
     * Builds the click event through ReachReport.Builder and sends it straight away; both extras
     * carry the list page label.
     */
    private void trackItemClick(String id) {
        final ReachReport.Builder builder=new ReachReport.Builder();
        // Reach type 1 is a click; only the item id tells one clicked row from another.
        builder.withEventType("CLICK")
                .withElementType("btn")
                .withPageName(id)
                .withTitle("跳转链接")
                .withExtra2("举报列表")
                .withExtra1("举报列表")
                .setReachType(1);
        final ReachReport report=new ReachReport(builder);
        report.report();
    }

}
