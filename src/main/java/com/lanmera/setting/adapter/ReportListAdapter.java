/*
 * Lists reports. Each ReportInfo row shows the reported user's nickname, the reason, the detail
 * and the time, shows or hides a red dot by ReplyRedPoint, and fills a nested three-column grid
 * with the report's photos through a fresh ReportImgAdapter. A tap on any photo goes to one
 * listener shared by all rows, which opens PhotoPreviewActivity on that row's photo list at the
 * tapped index.
 */
package com.lanmera.setting.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanmera.migo.R;
import com.lanmera.setting.bean.ReportInfo;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.widget.photoView.PhotoItem;
import com.lanmera.widget.photoView.PhotoPreviewActivity;

import java.util.List;

public class ReportListAdapter extends BaseQuickAdapter<ReportInfo, ReportListAdapter.FeedbackListViewHolder> {

    /**
     * Used to build the nested adapters and grid managers and to start the preview activity.
     */
    private Context context;

    public ReportListAdapter(Context context) {
        super(R.layout.item_report_list);
        this.context = context;
    }

    @Override
    protected void convert(FeedbackListViewHolder helper, ReportInfo item) {
        bindReport(helper, item);
    }

    protected void bindReport(FeedbackListViewHolder helper, ReportInfo item) {
        // targetUserInfo must not be null, or binding this row throws.
        helper.mTvUserName.setText(item.targetUserInfo.nickname);
        helper.mTvUserReason.setText(item.reportReason);
        helper.mTvUserDesc.setText(item.reportDetail);
        helper.mTvTime.setText(item.formateTime(item.reportTime));
        // The dot shows only when isReplyChecked returns true for this report id. Otherwise it is
        // set GONE, so a recycled row never keeps the dot of the row it showed before.
        if (ReplyRedPoint.isReplyChecked(item.id)){
            helper.mIvRedPoind.setVisibility(View.VISIBLE);
        }else{
            helper.mIvRedPoind.setVisibility(View.GONE);
        }
        List<PhotoItem> photos = item.getImageList();
        // A new adapter and layout manager are made on every bind, so a recycled row shows none of
        // the previous report's photos.
        ReportImgAdapter adapter = new ReportImgAdapter(context);
        GridLayoutManager manager = new GridLayoutManager(context,3);
        // 垂直布局
        manager.setOrientation(1);
        helper.mRvReportImgs.setLayoutManager(manager);
        helper.mRvReportImgs.setAdapter(adapter);
        adapter.setNewData(photos);

        // One shared listener serves every row. It reads the photo list from the clicked adapter,
        // so each row previews its own photos. It is removed first, so a row bound again still
        // holds it once.
        helper.mRvReportImgs.removeOnItemTouchListener(itemClickListener);
        helper.mRvReportImgs.addOnItemTouchListener(itemClickListener);
    }

    /**
     * Field initialisers run before the constructor body, but context is read only when a photo is
     * tapped, and by then it is set.
     */
    private com.chad.library.adapter.base.listener.OnItemClickListener itemClickListener =
            new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The adapter passed in is the nested ReportImgAdapter that was tapped, so getData
            // returns that row's photos and position indexes into them.
            List<PhotoItem> item = adapter.getData();
            PhotoPreviewActivity.start(context, item, position);
        }
    };

    public static class FeedbackListViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_user_name)
        TextView mTvUserName;
        @BindView(R.id.tv_user_reason)
        TextView mTvUserReason;
        @BindView(R.id.tv_user_desc)
        TextView mTvUserDesc;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.iv_red_point)
        ImageView mIvRedPoind;
        @BindView(R.id.rv_report_imgs)
        RecyclerView mRvReportImgs;

        public FeedbackListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
