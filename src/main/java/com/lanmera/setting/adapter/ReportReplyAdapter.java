/*
 * Shows the replies to one report: each ReplyInfo row gets a sender title, the reply text and a
 * formatted reply time. Rows are inflated from item_report_detail_reply, and ButterKnife fills the
 * holder's fields.
 */
package com.lanmera.setting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.migo.R;
import com.lanmera.setting.bean.ReplyInfo;

public class ReportReplyAdapter extends BaseQuickAdapter<ReplyInfo, ReportReplyAdapter.ReportReplyViewHolder> {

    /**
     * Needed to resolve the sender-title strings for each row.
     */
    private Context context;

    public ReportReplyAdapter(Context context) {
        super(R.layout.item_report_detail_reply);
        this.context = context;
    }

    @Override
    protected void convert(ReportReplyViewHolder helper, ReplyInfo item) {
        bindReply(helper,item);
    }

    protected void bindReply(ReportReplyViewHolder helper, ReplyInfo item){
        // A userId of -1 selects report_official_title. Any other id, 0 included, selects
        // report_user_title, so the row shows a fixed title and not a user's name.
        if (item.userId == -1){
            helper.mTvReplyName.setText(context.getString(R.string.report_official_title));
        }else{
            helper.mTvReplyName.setText(context.getString(R.string.report_user_title));
        }
        helper.mTvReplyContent.setText(item.replyContent);
        helper.mTvTime.setText(item.formateTime(item.replyTime));
    }

    public static class ReportReplyViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_reply_name)
        TextView mTvReplyName;
        @BindView(R.id.tv_reply_content)
        TextView mTvReplyContent;
        @BindView(R.id.tv_time)
        TextView mTvTime;

        public ReportReplyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

}
