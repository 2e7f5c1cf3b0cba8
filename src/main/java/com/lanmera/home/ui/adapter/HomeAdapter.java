/*
 * Binds the home list under a header: game rows (item type 1) and banner cards (type 2) from a
 * ListItem list. Each bind loads images, installs a click handler and sends an exposure report,
 * and clicks send click reports through buildEvent and reportEvent. Tapping a game opens its route
 * at once when its resources are ready. Otherwise it starts a preload and records the game in
 * pendingUrl, so the completion callback or a later rebind can open it. setItems, setHasFriend and
 * setGrandPrix supply the state that binding and the header report read.
 */
package com.lanmera.home.ui.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ScreenUtil;
import com.lanmera.common.view.HeaderRecyclerAdapter;
import com.lanmera.home.model.ListItem;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.home.ui.view.HomeStateLinearLayout;
import com.lanmera.home.ui.view.RandomRoundView;
import com.lanmera.router.core.Router;
import com.lanmera.migo.R;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.preloadcache.PreloadListener;
import com.lanmera.preloadcache.widget.PreloadProgressManager;
import com.lanmera.statistic.StatParams;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.view.DownloadingProgress;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.dialog.GuideDialog;
import com.lanmera.util.image.RoundedCornersTransform;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.List;
import java.util.Map;

public class HomeAdapter extends HeaderRecyclerAdapter {

    private static final String TAG = HomeAdapter.class.getSimpleName();
    private static class BannerViewHolder extends HomeViewHolder {


        ImageView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // Banner rows narrow rootView to the banner image, so the click listener sits on the
            // image itself.
            rootView = itemView.findViewById(R.id.iv_banner);
            banner = (ImageView) itemView.findViewById(R.id.iv_banner);
        }
    }

    private static class GameViewHolder extends HomeViewHolder {

        private TextView nameView;
        private ImageView iconView;
        private RandomRoundView roundView;
        private LinearLayout rightLayout;
        private HomeStateLinearLayout stateLayout;
        private DownloadingProgress progressView;

        public GameViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rl_root);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            roundView = (RandomRoundView) itemView.findViewById(R.id.cv_rrv);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.ll_right_layout);
            stateLayout = (HomeStateLinearLayout) itemView.findViewById(R.id.ll_home_state);
            progressView = (DownloadingProgress) itemView.findViewById(R.id.progress);
            applyMargin();
        }

        private void applyMargin() {
            // The margin is the screen width divided by 2.92, truncated: a 1080 px wide screen
            // gives 369.86, so 369 px.
            final float k = 2.92f;
            int width = ScreenUtil.getScreenWidth(XgameApplication.getInstance());
            int margin = Float.valueOf(width / k).intValue();
            // The cast requires rightLayout to carry margin layout params from its parent; any
            // other params type throws ClassCastException.
            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) rightLayout.getLayoutParams();
            params.leftMargin = margin;
            rightLayout.setLayoutParams(params);
        }
    }

    /**
     * Shared holder base: rootView is the view that receives the click listener, and it defaults
     * to the whole item view.
     */
    private static class HomeViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;

        public HomeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    /**
     * Null until setItems is called; getContentCount then reports 0, so no content rows are bound.
     */
    private List<ListItem> items;
    private Context context;
    private boolean hasFriend;
    /**
     * Source of the title, target URL, remark and activity type for the second header exposure
     * event.
     */
    private MainDataModel.GrandPrix grandPrix;

    public HomeAdapter(Context context) {
        this.context = context;
        // preloadWidget is created only for a context that is a LifecycleOwner; game rows call it
        // both when binding and when clicked.
        if (this.context instanceof LifecycleOwner) {
            this.preloadWidget = new PreloadProgressManager((LifecycleOwner) this.context);
        }
    }

    @Override
    public int getContentCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder from onCreateContentViewHolder extends HomeViewHolder, so this cast holds
        // for types 1 and 2.
        final View rootView = ((HomeViewHolder) holder).rootView;
        Logger.debug("home", "------------------");
        // Type 1 rows bind a GameItem and type 2 rows a GameBanner; any other type binds nothing.
        switch (getContentItemViewType(position)) {
            case 1: {
                final GameViewHolder gameHolder = (GameViewHolder) holder;
                // getData infers GameItem from the assignment, so a type-1 item that is not a
                // GameItem fails here with ClassCastException.
                final MainDataModel.GameItem item = items.get(position).getData();
                gameHolder.nameView.setText(item.title);
                // Loads the small image with a default icon placeholder and rounds only the left
                // corners, radius 7.
                GlideHelper.getXgameManager(context).load(item.imageSmall)
                        .placeholder(R.drawable.icon_game_def)
                        .transform(new RoundedCornersTransform(7, RoundedCornersTransformation.CornerType.LEFT))
                        .into(gameHolder.iconView);
                if (!BirthdayUtils.isNullString(item.backgroundImage)) {
                    try {
                        // Expects a color string that Color.parseColor accepts, such as "#FF8800";
                        // the empty catch drops anything else, and the round view keeps its
                        // current color.
                        int color = Color.parseColor(item.backgroundImage);
                        gameHolder.roundView.setColor(color);
                    } catch (Exception e) {
                    }
                }
                gameHolder.stateLayout.setGameData(item);
                // Registers this row's progress view with preloadWidget under the game URL on
                // every bind, including rebinds of recycled rows.
                preloadGame(gameHolder, item);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加打点
                        if (Uri.parse(item.action()).getQueryParameter("scene") == null) {
                            item.gameSchema = Uri.parse(item.action()).buildUpon().appendQueryParameter("scene", "$I4").build().toString();
                        }
                        // gameSchema is rewritten in place on the first tap only, so opening and
                        // the click report both use the tagged URL.
                        boolean cached = CacheFiles.canPreload(item.gameUrl, item.preloadResource);
                        if (cached) {
                            // The first tap on a ready game by a new user shows the guide dialog
                            // instead of routing. It also clears isNewUser in memory, so later
                            // taps route directly.
                            if (item.isNewUser == 1) {
                                item.isNewUser = 0;
                                showGameDialog(item, position);
                            } else {
                                Router.open(item.action());
                            }
                            // Cancels any earlier pending open, so a preload still running for
                            // another game will not open that game when it completes.
                            pendingUrl = null;
                        } else {
                            // Only the most recently tapped unready game is kept; onComplete
                            // compares against this value, so earlier preloads finish without
                            // opening anything.
                            pendingUrl = item.gameUrl;
                            preloadWidget.startPreload(context, item.preloadResource,
                                    item.gameUrl, gameHolder.progressView,
                                    new PreloadListener() {

                                        @Override
                                        public void onProgress(String resUrl, String gameUrl, int progress) {

                                        }

                                        @Override
                                        public void onComplete(String resUrl, String gameUrl, String localPath) {
                                            // gameUrl is the URL the preload reports on
                                            // completion; it must still equal pendingUrl, meaning
                                            // no other game was tapped since, before the game
                                            // opens.
                                            if (gameUrl.equals(pendingUrl)) {
                                                Router.open(item.action());
                                                pendingUrl = null;
                                            }
                                        }

                                        @Override
                                        public void onError(String resUrl, String gameUrl, String errMsg) {

                                        }
                                    });
                        }
                        // Click report: the page name is the list title, the page id is the row
                        // position and the title is the tagged gameSchema. Battle type, game id
                        // and comment go in as extras.
                        ReachReport reachReport = buildEvent("游戏列表", "CLICK", position + "",
                                "btn", item.gameSchema, "游戏列表",
                                new StatParams()
                                        .put("battle_type", item.clientBattleType + "")
                                        .put("game_id", item.gameId + "")
                                        .put("remark", item.gameComment)
                                        .getParams());
                        // Flag 0 sends game clicks through the regular report path, while banner
                        // clicks use 1 for immediate sending.
                        reportEvent(reachReport, 0);
                    }
                });
                // On a rebind of the pending game, the tap may be replayed once preloadWidget no
                // longer tracks its URL and CacheFiles.isCached reports it. performClick then runs
                // the tap handler again, which re-checks readiness and also sends another click
                // report.
                if (pendingUrl != null && pendingUrl.equals(item.gameUrl) && !preloadWidget.isTracked(item.gameUrl)) {
                    if (CacheFiles.isCached(item.gameUrl)) {
                        rootView.performClick();
                    }
                }
                // Exposure is reported on every bind, so a row scrolled back into view reports
                // again; flag 1 sends it immediately.
                ReachReport reachReport = buildEvent("游戏列表", "EXPOSE", position + "",
                        "btn", item.gameSchema, "游戏列表",
                        new StatParams().put("battle_type", item.clientBattleType + "")
                                .put("game_id", item.gameId + "")
                                .put("remark", item.gameComment)
                                .getParams());
                reportEvent(reachReport, 1);
            }
            break;
            case 2: {
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                final MainDataModel.GameBanner banner = items.get(position).getData();
                GlideHelper.getXgameManager(context).load(banner.image).into(bannerHolder.banner);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens targetUrl as is; unlike game rows, no scene parameter is added.
                        Router.open(banner.action());
                        ReachReport reachReport = buildEvent("单人赛banner点击", "CLICK", position + "",
                                "banner", banner.targetUrl, "游戏列表",
                                new StatParams().put("remark", banner.cardComment).getParams());
                        reportEvent(reachReport, 1);
                    }
                });
                // Banner exposure uses flag 0, the regular path, the reverse of game rows.
                ReachReport reachReport = buildEvent("单人赛banner展现", "EXPOSE", position + "",
                        "banner", banner.targetUrl, "游戏列表",
                        new StatParams().put("remark", banner.cardComment).getParams());
                reportEvent(reachReport, 0);
            }
            break;
        }
    }

    //显示新用户引导框
    private void showGameDialog(MainDataModel.GameItem item, int position) {
        GuideDialog.openGuide(context, item, item.clientBattleType);
    }

    private void preloadGame(final GameViewHolder gameHolder, final MainDataModel.GameItem item) {
        // Links progressView to gameUrl in the preload manager; the same view is passed again to
        // startPreload when the row is tapped.
        preloadWidget.bindView(item.gameUrl, gameHolder.progressView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        HomeViewHolder holder = null;
        // View types 1 and 2 must match the getItemType values of GameItem and GameBanner; any
        // other type yields a null holder.
        switch (viewType) {
            case 1:
                holder = new GameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_game, null));
                break;
            case 2:
                holder = new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_banner, null));
                break;
        }
        return holder;
    }

    @Override
    public int getContentItemViewType(int position) {
        // The content view type is the item's own getItemType: 1 for GameItem, 2 for GameBanner.
        return items.get(position).getItemType();
    }

    private final Interpolator interpolator = new DecelerateInterpolator();

    public void setItems(List<ListItem> items) {
        // The list is kept by reference, and the whole list rebinds, which resends exposure
        // reports for visible rows.
        this.items = items;
        notifyDataSetChanged();
    }

    private boolean animateItems = false;

    public void setAnimateEnabled(boolean animateItems) {
        this.animateItems = animateItems;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Runs for every attached holder, with no view-type check, including rows scrolled back
        // into view.
        animateScale(holder);
    }

    private void animateScale(RecyclerView.ViewHolder w) {
        if (animateItems) {
            View itemView = w.itemView;
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", 0.75f, 1f);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(itemView, "scaleY", 0.75f, 1f);
            AnimatorSet setAnimator = new AnimatorSet();
            setAnimator.setInterpolator(interpolator);
            setAnimator.playTogether(xAnimator, yAnimator);
            setAnimator.start();
        }
    }

    @Override
    protected void onBindHeaderView(View rootView) {
        ((RecyclerView) rootView.findViewById(R.id.rv_friends)).getAdapter().notifyDataSetChanged();
        reportHeaderExposure();
    }

    private ReachReport buildEvent(String title, String eventType, String position,
                                   String element, String referId, String referType, Map<String, String> extra) {
        // Maps the arguments onto the report: title to page name, position to page id, referId to
        // title and referType to extra2; extra1 is a fixed home label.
        ReachReport reachReport = new ReachReport.Builder()
                .withPageName(title)
                .withPageId(position)
                .withEventType(eventType)
                .withExtra1("主页")
                .withElementType(element)
                .withTitle(referId)
                .withExtra2(referType)
                .withExtras(extra)
                .build();
        return reachReport;
    }

    /**
     * The second event is sent only once setGrandPrix has given a grandPrix, since its fields feed
     * it.
     */
    private void reportHeaderExposure() {
        // First header event: the friend-battle button at position 1 with a fixed invite route,
        // and has_friend set to 1 or 0 from setHasFriend.
        ReachReport reachReport = buildEvent("主页好友约战按钮", "EXPOSE", "1",
                "btn", "xgame://migo.com/invite#friends", "游戏列表左上",
                new StatParams().put("has_friend", hasFriend ? "1" : "0").getParams());
        reportEvent(reachReport, 0);
        //大奖赛入口曝光打点
        if (grandPrix == null) {
            return;
        }
        // Second event: the grand prix entry at position 2, titled by the grand prix name, with
        // its intro comment and intro type as extras.
        ReachReport reachReport2 = buildEvent(grandPrix.name, "EXPOSE", "2",
                "btn", grandPrix.targetUrl, "游戏列表右上",
                new StatParams().put("remark", grandPrix.introduceComment)
                        .put("activity", grandPrix.introduceType + "")
                        .getParams());
        reportEvent(reachReport2, 0);
    }

    private void reportEvent(ReachReport reachReport, int flag) {
        // 1 sends immediately; any other value takes the regular report path.
        if (flag == 1) {
            StatisticReporter.reportImmediately(reachReport);
        } else {
            StatisticReporter.report(reachReport);
        }
    }

    public void setHasFriend(boolean hasFriend) {
        this.hasFriend = hasFriend;
    }

    /**
     * URL of the game that should open when its preload completes; null when nothing is pending.
     */
    private String pendingUrl;
    private PreloadProgressManager preloadWidget;

    public void setGrandPrix(MainDataModel.GrandPrix grandPrix) {
        this.grandPrix = grandPrix;
    }
}
