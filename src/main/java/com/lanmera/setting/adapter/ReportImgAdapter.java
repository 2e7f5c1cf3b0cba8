/*
 * Fills a grid of report photos: each PhotoItem's path is loaded as a URL into the niv_report_img
 * view of an item_report_img row.
 */
package com.lanmera.setting.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.migo.R;
import com.lanmera.setting.view.NetRoundImageView;
import com.lanmera.widget.photoView.PhotoItem;

public class ReportImgAdapter extends BaseQuickAdapter<PhotoItem, BaseViewHolder> {

    public ReportImgAdapter(Context context) {
        super(R.layout.item_report_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoItem item) {
        bindImage(helper,item);
    }

    protected void bindImage(BaseViewHolder helper, PhotoItem item) {
        NetRoundImageView imageView = helper.getView(R.id.niv_report_img);
        imageView.setImageUrl(item.path);
    }

}
