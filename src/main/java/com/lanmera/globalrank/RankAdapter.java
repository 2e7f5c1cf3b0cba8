/*
 * Binds rank rows for a RecyclerView list with two row kinds: a header row showing up to three top
 * entries side by side, and ordinary rows that each show one entry's rank, avatar, nickname and
 * score. Each MultipleItem's item type picks the layout, and convert reads getData for ordinary
 * rows and getDataList for the header. Avatars are loaded through GlideHelper with a default
 * avatar placeholder.
 */
package com.lanmera.globalrank;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.app.GlideHelper;
import com.lanmera.globalrank.entity.MultipleItem;
import com.lanmera.globalrank.entity.RankInfo;
import com.lanmera.migo.R;

import java.util.List;

public class RankAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {
  public RankAdapter(List<MultipleItem> data) {
    super(data);
    addItemType(MultipleItem.RANK_HEADER, R.layout.global_rank_header_item);
    addItemType(MultipleItem.RANK_NORMAL, R.layout.global_rank_item);
  }

  /**
   * Rows are recycled, so every field of an ordinary row is written on each bind; otherwise a
   * reused row would keep the previous entry's values.
   */
  @Override protected void convert(BaseViewHolder helper, MultipleItem item) {
    switch (helper.getItemViewType()) {
      case MultipleItem.RANK_NORMAL:
        RankInfo rankInfo = (RankInfo) item.getData();
        helper.setText(R.id.tv_global_rank_number, String.valueOf(rankInfo.getRank()));
        if (!TextUtils.isEmpty(rankInfo.getAvatarUrl())) {
          loadAvatar((ImageView) helper.getView(R.id.img_rank_avatar), rankInfo.getAvatarUrl());
        } else {
          // Loading a null model still applies the placeholder and replaces any image left from an
          // earlier bind of this view.
          ImageView avatar = helper.getView(R.id.img_rank_avatar);
          GlideHelper.getXgameManager(avatar.getContext())
              .load((String) null)
              .placeholder(R.drawable.default_avatar)
              .into(avatar);
        }
        if (!TextUtils.isEmpty(rankInfo.getNickName())) {
          helper.setText(R.id.tv_rank_username, rankInfo.getNickName());
        } else {
          // The text is reset to empty rather than skipped, for the same recycling reason.
          helper.setText(R.id.tv_rank_username, "");
        }
        helper.setText(R.id.tv_rank_score, String.valueOf(rankInfo.getGameScore()));
        break;
      case MultipleItem.RANK_HEADER:
        bindTopList(helper, item.getDataList());
        break;
    }
  }

  /**
   * Does nothing for a null or empty URL, so the ImageView keeps whatever it currently shows.
   */
  private void loadAvatar(ImageView avatar, String avatarUrl) {
    if (!TextUtils.isEmpty(avatarUrl)) {
      GlideHelper.getXgameManager(avatar.getContext())
          .load(avatarUrl)
          .placeholder(R.drawable.default_avatar)
          .into(avatar);
    }
  }


  /**
   * All three slots are hidden first, then revealed in order for as many entries as exist. With
   * two entries, top1 and top2 show and top3 stays INVISIBLE, so its space is kept and the layout
   * does not shift.
   */
  private void bindTopList(BaseViewHolder helper, List<RankInfo> infos) {
    int size = infos.size();
    helper.getView(R.id.layout_global_top1).setVisibility(View.INVISIBLE);
    helper.getView(R.id.layout_global_top2).setVisibility(View.INVISIBLE);
    helper.getView(R.id.layout_global_top3).setVisibility(View.INVISIBLE);
    if (size > 0) {
      bindTop1(helper, infos.get(0));
      if (size > 1) {
        bindTop2(helper, infos.get(1));
        if (size > 2) {
          bindTop3(helper, infos.get(2));
        }
      }
    }
  }

  /**
   * Each bindTopN makes its slot visible and fills in the score and nickname; the three differ
   * only in the view ids they use.
   */
  private void bindTop1(BaseViewHolder helper, RankInfo rankInfo) {
    View layout = helper.getView(R.id.layout_global_top1);
    layout.setVisibility(View.VISIBLE);
    helper.setText(R.id.tv_global_top1_scroce, String.valueOf(rankInfo.getGameScore()));
    helper.setText(R.id.tv_global_top1_nickname, rankInfo.getNickName());
    if (!TextUtils.isEmpty(rankInfo.getAvatarUrl())) {
      loadAvatar((ImageView) helper.getView(R.id.img_global_top1_avatar), rankInfo.getAvatarUrl());
    }
  }

  private void bindTop2(BaseViewHolder helper, RankInfo rankInfo) {
    View layout = helper.getView(R.id.layout_global_top2);
    layout.setVisibility(View.VISIBLE);
    helper.setText(R.id.tv_global_top2_scroce, String.valueOf(rankInfo.getGameScore()));
    helper.setText(R.id.tv_global_top2_nickname, rankInfo.getNickName());
    if (!TextUtils.isEmpty(rankInfo.getAvatarUrl())) {
      loadAvatar((ImageView) helper.getView(R.id.img_global_top2_avatar), rankInfo.getAvatarUrl());
    }
  }

  private void bindTop3(BaseViewHolder helper, RankInfo rankInfo) {
    View layout = helper.getView(R.id.layout_global_top3);
    layout.setVisibility(View.VISIBLE);
    helper.setText(R.id.tv_global_top3_scroce, String.valueOf(rankInfo.getGameScore()));
    helper.setText(R.id.tv_global_top3_nickname, rankInfo.getNickName());
    if (!TextUtils.isEmpty(rankInfo.getAvatarUrl())) {
      loadAvatar((ImageView) helper.getView(R.id.img_global_top3_avatar), rankInfo.getAvatarUrl());
    }
  }
}
