/*
 * Binds recently matched users: name, avatar, the icon of their latest game from GameItemCache, a
 * gender icon with its background, age and the match time formatted by TimeFormatter. Tapping the
 * avatar opens a chat with that user and then reports a statistic.
 */
package com.lanmera.friends.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.account.model.User;
import com.lanmera.app.GlideHelper;
import com.lanmera.base.GameItemCache;
import com.lanmera.router.core.Router;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.TimeFormatter;
import com.lanmera.util.image.GlideOptions;

import java.util.List;

public class MatchUserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    private Context context;

    /**
     * BaseQuickAdapter calls this for each row it binds; all binding happens in bindUser.
     */
    @Override
    protected void convert(BaseViewHolder helper, User item) {
        bindUser(helper, item);
    }


    public MatchUserAdapter(Context context, List<User> data) {
        super(R.layout.item_match_user, data);
        this.context = context;
    }


    protected void bindUser(final BaseViewHolder holder, final User user) {

        final ImageView avatarView = holder.getView(R.id.avatar_image_view);
        final TextView nickNameView = holder.getView(R.id.nick_name_text_view);
        final TextView timeView = holder.getView(R.id.time_text_view);
        final ImageView sexView = holder.getView(R.id.sex_image_view);
        final ImageView lastGameView = holder.getView(R.id.last_game_image_view);
        final TextView ageView = holder.getView(R.id.age_text_view);
        final View sexLayout = holder.getView(R.id.sex_layout);

        // A null user skips all binding for the row.
        if (user != null) {
            // A null or empty nickname falls back to the unknown string.
            nickNameView.setText(TextUtils.isEmpty(user.getNickname()) ? nickNameView.getResources().getString(R.string.unkown) : user.getNickname());
            String avatarUrl = user.getHeadimgurl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The default avatar serves as both placeholder and error image; with no URL no
                // load starts.
                GlideHelper.getXgameManager(avatarView.getContext())
                        .load(avatarUrl)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarView);
            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.open(ChatActivity.buildChatUrl(user.getUserId()));
                    trackAvatarClick();
                }
            });

            // The cache is keyed by the game id as a string; a missing entry, or one without an
            // icon, hides the game view.
            GameItemCache.CachedGame lastGame = GameItemCache.getInstance().getGame(String.valueOf(user.getLatestGameId()));
            if (lastGame != null && !TextUtils.isEmpty(lastGame.icon)) {
                lastGameView.setVisibility(View.VISIBLE);
                GlideHelper.getXgameManager(lastGameView.getContext()).load(lastGame.icon).apply(GlideOptions.defaultRequestOptions()).into(lastGameView);
            } else {
                lastGameView.setVisibility(View.GONE);
            }

            // Starts from the unknown icon and background; gender 1 selects the male pair, 2 the
            // female pair, and any other value keeps the defaults.
            int sexRes = R.drawable.icon_sex_unknow;
            int sexBackgroundRes = R.drawable.bg_profile_sex_unknow;
            if (user.getGender() == 1) {
                sexRes = R.drawable.icon_sex_male;
                sexBackgroundRes = R.drawable.bg_profile_sex_male;
            } else if (user.getGender() == 2) {
                sexRes = R.drawable.icon_sex_female;
                sexBackgroundRes = R.drawable.bg_profile_sex_female;
            }

            sexLayout.setBackgroundResource(sexBackgroundRes);
            // The icon is a drawable resource, boxed as an Integer so Glide loads it by resource
            // id.
            GlideHelper.getXgameManager(sexView.getContext()).load(Integer.valueOf(sexRes)).into(sexView);

            int age = user.getAge();
            // Ages of zero or below display as 0, so -3 shows as 0 while 25 shows as 25.
            ageView.setText(String.valueOf(age <= 0 ? 0 : age));

            timeView.setText(TimeFormatter.formatRelativeTime(timeView.getContext(), user.getMatchTime()));
        }
    }

    /**
     * Reports the avatar click with fixed page and element labels and no user id.
     */
    private void trackAvatarClick() {
        StatisticReporter.report(new ReachReport.Builder().withPageName("最近匹配人页面用户头像")
                .withExtra1("最近匹配人页面").withElementType("btn").withTitle("跳转链接")
                .withExtra2("最近匹配人页面").build());
    }
}
