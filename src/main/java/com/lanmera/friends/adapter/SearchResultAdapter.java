/*
 * Shows search results with the keyword highlighted in each nickname and a status area chosen by
 * the friend's relative value. It observes FriendRelationViewModel's relation LiveData, tied to
 * the activity's lifecycle, and redraws the matching row when an update arrives. Clicking the add
 * or accept area asks the view model to refresh that friend's relation with 1, so a row changes
 * only through the observed updates.
 */
package com.lanmera.friends.adapter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.view.SearchActivity;
import com.lanmera.friends.viewmodel.FriendRelationViewModel;
import com.lanmera.friends.viewmodel.Resource;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SearchResultAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> implements Observer<Resource<Friend>> {

    /**
     * Held weakly so the adapter does not keep the activity alive; binding stops once it is gone.
     */
    private WeakReference<SearchActivity> activityRef;
    /**
     * One span instance, shared by every row, that supplies the highlight color.
     */
    private ForegroundColorSpan highlightSpan;
    private FriendRelationViewModel viewModel;

    /**
     * Shared by the add and accept areas; the row's Friend comes from the view tag set in
     * bindRelationStatus.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((v.getTag() instanceof Friend) && (v.getTag() != null)) {
                Friend friend = (Friend) v.getTag();
                Logger.debug(TAG, "add: " + friend.getAccountId());
                // Only strangers produce the add-click statistic; the refresh below runs either
                // way.
                if (friend.isStranger()) {
                    trackAddClick(friend.getAccountId());
                }
                // Both the add and the accept area send 1 here; the row redraws only when the view
                // model posts to the observed LiveData.
                viewModel.refreshRelation(friend, 1);
            }
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        bindFriend(helper, item);
    }

    /**
     * The view model is scoped to this activity, and LiveData drops the observer when the activity
     * is destroyed.
     */
    public SearchResultAdapter(SearchActivity activity) {
        super(R.layout.search_result_item);
        activityRef = new WeakReference<>(activity);
        highlightSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.search_match_color));
        viewModel = ViewModelProviders.of(activity).get(FriendRelationViewModel.class);
        viewModel.getRelations().observe(activity, this);
    }

    protected void bindFriend(BaseViewHolder holder, Friend friend) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        // The keyword is read from the activity at bind time, so rows bound after a new search use
        // the new keyword.
        final String keyword = activityRef.get().getKeyword();

        // A null nickname is replaced on the model itself so indexOf below has a string to search.
        if (friend.getNickname() == null) {
            friend.setNickname("");
        }

        SpannableStringBuilder name = new SpannableStringBuilder(friend.getNickname());
        // Only the first, case-sensitive match is highlighted: nickname playerOne with keyword One
        // gives start 6 and a span from 6 to 9.
        int start = friend.getNickname().indexOf(keyword);
        if (start != -1) {
            name.setSpan(highlightSpan, start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.setText(R.id.tv_name, name)
                .setText(R.id.tv_id, friend.getAccountId())
                .addOnClickListener(R.id.iv_avatar);

        ImageView avatar = holder.getView(R.id.iv_avatar);
        GlideHelper.getXgameManager(avatar.getContext())
                .load(friend.getAvatar())
                .circleCrop()
                .error(R.drawable.default_avatar)
                .into(avatar);

        bindRelationStatus(holder, friend);
    }

    /**
     * INVISIBLE rather than GONE keeps each area's space, so the row layout does not shift between
     * states.
     */
    private void bindRelationStatus(BaseViewHolder holder, Friend friend) {
        TextView tipsView = holder.getView(R.id.tv_status);
        ViewGroup addLayout = holder.getView(R.id.add_layout);
        ViewGroup acceptLayout = holder.getView(R.id.accept_layout);

        // Relative 1 shows the adding tip, 2 the accept area, 3 the already-friend tip, and any
        // other value the add area.
        switch (friend.getRelative()) {
            case 1:
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(R.string.adding_friend);

                addLayout.setVisibility(View.INVISIBLE);
                acceptLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tipsView.setVisibility(View.INVISIBLE);

                addLayout.setVisibility(View.INVISIBLE);
                acceptLayout.setVisibility(View.VISIBLE);
                acceptLayout.setTag(friend);
                acceptLayout.setOnClickListener(clickListener);
                break;
            case 3:
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(R.string.already_friend);

                addLayout.setVisibility(View.INVISIBLE);
                acceptLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                tipsView.setVisibility(View.INVISIBLE);
                acceptLayout.setVisibility(View.INVISIBLE);

                addLayout.setVisibility(View.VISIBLE);
                addLayout.setTag(friend);
                addLayout.setOnClickListener(clickListener);
                break;
        }
    }

    @Override
    public void onChanged(Resource<Friend> friendResource) {
        if (friendResource == null || friendResource.data == null) {
            return;
        }

        // Rows are found with equals, so an update must equal a Friend in the data; one that
        // matches no row is ignored.
        int index = getData().indexOf(friendResource.data);
        if (index == -1) {
            return;
        }
        // Adapter positions count header views, so the data index is shifted by the header count;
        // with one header, data index 2 refreshes position 3.
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    /**
     * Page id and title are sent empty; other_id carries the account the add was pressed for.
     */
    private void trackAddClick(String otherId) {
        Map<Object, Object> extra = new HashMap<Object, Object>();
        extra.put("other_id", otherId);

        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("搜索好友结果页加好友按钮")
                .withElementType("btn")
                .withExtra1("搜索好友结果页")
                .withExtra2("好友卡片")
                .withTitle("")
                .withExtras(extra);

        StatisticReporter.report(builder.build());
    }
}
