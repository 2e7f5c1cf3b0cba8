/*
 * Shows one submitted report and the replies to it. A ReportInfo from the intent fills a list
 * header with the target's name, the reason, the text, the time and an image grid. The reply list
 * is loaded from the setting service into the adapter, below that header and above a footer. From
 * the replies the screen remembers latestReplyId, which the "continue" row passes on when it opens
 * the reply screen. When that screen returns RESULT_OK, the replies are loaded again; a failed
 * load sets the error layout to type 2, and tapping it retries.
 */
package com.lanmera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanmera.account.AccountManager;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.migo.R;
import com.lanmera.setting.adapter.ReportImgAdapter;
import com.lanmera.setting.adapter.ReportReplyAdapter;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.bean.ReportInfo;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.util.IdSequence;
import com.lanmera.util.ReportRouter;
import com.lanmera.widget.ErrorLayout;
import com.lanmera.widget.photoView.PhotoPreviewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDetailActivity extends ToolbarActivity {

    @BindView(R.id.rv_feedback_detail)
    RecyclerView mRvFeedbackDetail;
    @BindView(R.id.error_layout)
    ErrorLayout mErrorLayout;
    @BindView(R.id.rl_continue_reply)
    RelativeLayout mRlContinueReply;

    private ReportReplyAdapter replyAdapter;
    private ReportInfo reportInfo;
    private View headerView;
    // 最后一次回复的 replyId
    private long latestReplyId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        ButterKnife.bind(this);
        // The list and header view are created before initData, because bindReportHeader writes
        // into headerView.
        initRecyclerView();
        initData();
        initErrorLayout();
    }

    private void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRvFeedbackDetail.setLayoutManager(llm);
        replyAdapter = new ReportReplyAdapter(this);
        mRvFeedbackDetail.setAdapter(replyAdapter);

        // add header
        headerView = LayoutInflater.from(this).inflate(R.layout.item_report_list, null, false);
        replyAdapter.addHeaderView(headerView);

        // add footer
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_report_list_footer, null, false);
        replyAdapter.addFooterView(footerView);
    }

    private void initData() {
        setTitleRes(R.string.report_detail_reply_title);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be present under this exact key, because reportInfo.id is read right
            // away.
            this.reportInfo = (ReportInfo) intent.getSerializableExtra("intetn_report_info");
            loadReplies(this.reportInfo.id);
            bindReportHeader();
            ReplyRedPoint.markReplyUnchecked(this.reportInfo.id);
            // RESULT_OK makes the report list redraw, so this report's unread dot goes.
            setResult(RESULT_OK);
        }
    }

    private void initErrorLayout() {
        mErrorLayout.setOnErrorLayoutListener(new ErrorLayout.OnErrorLayoutListener() {
            @Override
            public void onLayoutClick(int errorType) {
                // Only type 2, which onError sets, triggers a retry. The layout switches to type 1
                // before the reload is sent.
                if (errorType == 2) {
                    mErrorLayout.setErrorType(1);
                    loadReplies(reportInfo.id);
                }
            }
        });
    }

    /**
     * 绑定举报信息
     */
    private void bindReportHeader() {
        TextView userNameTv = (TextView) headerView.findViewById(R.id.tv_user_name);
        TextView reasonTv = (TextView) headerView.findViewById(R.id.tv_user_reason);
        TextView descTv = (TextView) headerView.findViewById(R.id.tv_user_desc);
        TextView timeTv = (TextView) headerView.findViewById(R.id.tv_time);
        RecyclerView reportImgRv = (RecyclerView) headerView.findViewById(R.id.rv_report_imgs);
        userNameTv.setText(this.reportInfo.targetUserInfo.nickname);
        reasonTv.setText(this.reportInfo.reportReason);
        descTv.setText(this.reportInfo.reportDetail);
        // The time is formatted by ReportInfo's own method.
        timeTv.setText(this.reportInfo.formateTime(this.reportInfo.reportTime));
        final List images = this.reportInfo.getImageList();
        ReportImgAdapter adapter = new ReportImgAdapter(this);
        // Images are laid out three per row; for example, five images give one row of three and
        // one of two.
        reportImgRv.setLayoutManager(new GridLayoutManager(this, 3));
        reportImgRv.setAdapter(adapter);
        adapter.setNewData(images);
        reportImgRv.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // The tapped position indexes into the same list given to the adapter, so the
                // preview opens at that image.
                PhotoPreviewActivity.start(appContext, images, position);
            }
        });
    }

    private void loadReplies(long reportId) {
        // Each call sends a new request with the same callback, and a successful reply replaces
        // the adapter data.
        ServiceLocator.getSettingService().getReportDetailList(reportId).enqueue(replyCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request code reloads; any other result keeps the current list.
        if (requestCode == IdSequence.IdKinds.REQUEST_REPORT_REPLY) {
            if (resultCode == RESULT_OK) {
                // 返回后刷新数据
                loadReplies(this.reportInfo.id);
            }
        }
    }

    /**
     * 请求回调
     */
    private PackHandler replyCallback = new PackHandler() {
        @Override
        protected void onSuccess2(Object result) {
            // The result is cast to a reply list without a check; a result of another type fails
            // here.
            handleReplies((List<ReplyInfo>) result);
        }

        protected void handleReplies(List<ReplyInfo> replies) {
            // A successful response hides the error layout even when the list is null. A null list
            // keeps the old data, and the page view is still recorded.
            mErrorLayout.setVisibility(View.GONE);
            if (replies != null) {
                // 记录最后一条 userId 为 -1 的回复
                findLatestReplyId(replies);
                replyAdapter.setNewData(replies);
            }

            trackDetailShow();
        }

        @Override
        protected void onError(String errorMsg) {
            // Type 2 is the value the error layout's click listener checks before retrying.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected void onFinish() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (replyCallback != null) {
            replyCallback = null;
        }
    }

    // 获取 userId 为 -1 的最后一条回复的 replyId
    private void findLatestReplyId(List<ReplyInfo> replies) {
        if (replies != null) {
            // The byte -1 is widened when compared with userId. The loop keeps the last match in
            // list order; for example, userIds -1 (replyId 7), 42, -1 (replyId 9) give 9.
            final byte USER_TYPE = -1;
            int count = replies.size();
            for (int i = 0; i < count; i++) {
                ReplyInfo reply = replies.get(i);
                if (reply.userId == USER_TYPE) {
                    this.latestReplyId = reply.replyId;
                }
            }
        }
    }

    @OnClick(R.id.rl_continue_reply)
    public void onViewClicked() {
        // 继续反馈
        ReplyInfo reply = new ReplyInfo();
        reply.reportId = this.reportInfo.id;
        // The target is fixed at -1. replyId is the last matching reply, or -1 if none was found.
        reply.targetUserId = -1L;
        reply.userId = AccountManager.getInstance().getUserId();
        reply.replyId = this.latestReplyId;
        ReportRouter.openReportReply(this, reply);

        // Recorded after the reply screen is opened, with the report id as a string.
        trackReplyClick("继续反馈", String.valueOf(this.reportInfo.id));
    }


    /**
     * Called after every successful load, so a reload records another page view.
     */
    private void trackDetailShow() {
        PageViewReport pageViewReport = new PageViewReport();
        pageViewReport.setUrl("举报详情页");
        Map<String, String> map = new ArrayMap<>();
        map.put("report_id", String.valueOf(reportInfo.id));
        pageViewReport.setExtras(map);
        pageViewReport.report();
    }

    /**
     * pageName is the label of the tapped row, sent with the report id.
     */
    private void trackReplyClick(String pageName, String id) {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withElementType("btn")
                .withPageName(pageName)
                .withTitle("跳转链接")
                .withExtra2("举报详情页")
                .withExtra1("举报详情页")
                .setReachType(1);
        Map<String, String> params = new HashMap<>();
        params.put("report_id", id);
        builder.withExtras(params);
        new ReachReport(builder).report();
    }
}
