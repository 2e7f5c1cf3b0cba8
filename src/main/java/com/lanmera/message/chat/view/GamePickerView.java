/*
 * Lets the user pick a game from a scrolling banner and invite the opponent to it, and shows a
 * pending battle over the picker. Games come from the game cache on a background thread, or from
 * setGames, and the banner's change listener keeps selectedGame in step with the current page.
 * showInviting locks the banner, scrolls to the battle's game and hands the battle to the inviting
 * view. Every battle event from that view resets this state and is forwarded to the listener set
 * with setGameInviteListener. While pages scroll, the invite button shrinks and grows with the
 * scroll offset.
 */
package com.lanmera.message.chat.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmera.base.GameItemCache;
import com.lanmera.base.GameItemCache.CachedGame;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.message.chat.ChatBattleHelper;
import com.lanmera.message.chat.listener.GameInviteListener;
import com.lanmera.migo.R;
import com.lanmera.widgets.banner.Banner;
import com.lanmera.widgets.banner.listener.ItemBinder;
import com.lanmera.widgets.banner.listener.ItemChangeListener;
import com.lanmera.widgets.banner.listener.PageBinder;
import com.lanmera.widgets.banner.listener.ViewCreator;
import com.lanmera.widgets.banner.transformer.ScaleTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GamePickerView extends RelativeLayout implements View.OnClickListener, GameInviteListener {
    private TextView inviteButton;
    private Banner banner;
    /**
     * Item of the current page, set by the item change listener. It is null until the first
     * change, and until then an invite click does nothing.
     */
    private CachedGame selectedGame;
    private GameInvitingView invitingView;
    private View invitingLayout;
    private GameInviteListener inviteListener;
    /**
     * Button width, height and text size captured on a scroll callback and used as the base for
     * every later resize.
     */
    private int pkButtonWidth;
    private int pkButtonHeight;
    private float pkButtonTextSize;
    /**
     * Written by the background load and by setGames, and read by scrollToBattle.
     */
    private List<CachedGame> games;

    public GamePickerView(Context context) {
        this(context, null);
    }

    public GamePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_game_picker, this);
        initInviteButton();
    }

    private void initInviteButton() {
        inviteButton = (TextView) findViewById(R.id.invite_game_text_view);
        inviteButton.setOnClickListener(this);

        // The inviting view is wired before the banner, whose setup starts the game load.
        initInvitingView();
        initBanner();
    }

    private void initInvitingView() {
        invitingLayout = findViewById(R.id.game_inviting_layout);
        invitingView = (GameInvitingView) findViewById(R.id.game_inviting_view);
        invitingView.setGameInvitingListener(this);
    }

    private void initBanner() {
        banner = (Banner) findViewById(R.id.game_picker_banner);
        setBannerMargin(banner);
        banner
                .setPageTransformer(new ScaleTransformer())
                .setViewCreator(new ViewCreator() {
                    @Override
                    public View create(Context context, ViewGroup parent, int viewType) {
                        return createView(context, parent, viewType);
                    }

                    public GameItemView createView(Context context, ViewGroup parent, int viewType) {
                        // Each page is a fresh GameItemView.
                        return new GameItemView(getContext());
                    }
                })
                .setItemBinder(new ItemBinder<GameItemView, CachedGame>() {
                    @Override
                    public void bind(GameItemView view, CachedGame item, int position) {
                        view.setGameImageUrl(item.icon);
                        // New pages start unpadded and unnamed; only the item change listener
                        // marks the current one.
                        view.removePadding();
                        view.hideName();
                    }
                })
                .setPageBinder(new PageBinder<GameItemView, CachedGame>() {
                    @Override
                    public void update(GameItemView view, CachedGame item, int position) {

                    }
                })
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The factor is 0 when a page is at rest and peaks at 1 halfway through a
                        // swipe, rounded to two places. An offset of 0 gives 0, 0.25 gives 0.5,
                        // and 0.5 gives 1.
                        float factor = Math.round(100 - 200*Math.abs(0.5 - positionOffset))/100.0f;
                        setPKButtonSize(factor);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }
                })
                .setItemChangeListener(new ItemChangeListener<GameItemView, CachedGame>() {
                    @Override
                    public void onChanged(GameItemView currentHolder, CachedGame currentItem,
                                          GameItemView oldHolder, CachedGame oldItem) {
                        if (oldHolder != null) {
                            oldHolder.hideName();
                            oldHolder.removePadding();
                        }

                        // Stored before the holder check, so the selection follows the item even
                        // when there is no view.
                        selectedGame = currentItem;

                        if (currentHolder != null) {
                            currentHolder.addPadding();
                            currentHolder.setGameName(currentItem.title);
                        }
                    }
                });

        loadGames();
    }

    private void loadGames() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Collection<CachedGame> cachedGames = GameItemCache.getInstance().getAllGames();
                if (cachedGames != null) {
                    games = new ArrayList<CachedGame>(cachedGames);

                    // An empty or missing list is reported to ChatBattleHelper instead of touching
                    // the banner.
                    if (games.size() == 0) {
                        ChatBattleHelper.getInstance().onNoGames();
                    } else {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Banner calls run on the main thread because views may only be
                                // changed there.
                                banner.setItems(games);
                                banner.getPageView()
                                        .setOffscreenPageLimit(games.size() - 1);
                            }
                        });
                    }
                } else {
                    ChatBattleHelper.getInstance().onNoGames();
                }
            }
        });
    }

    /**
     * Only acts when the button has margin params. The new params keep width and height, center
     * the button horizontally and set its top margin to 53% of the screen width, e.g. a 1080 px
     * wide screen gives 572 px.
     */
    public void adjustInviteButtonMargin(Activity activity) {
        if (inviteButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            ViewGroup.LayoutParams params = inviteButton.getLayoutParams();
            RelativeLayout.LayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(params.width, params.height);
            int margin = dm.widthPixels * 53 / 100;
            marginLayoutParams.topMargin = margin;
            marginLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            inviteButton.setLayoutParams(marginLayoutParams);
        }
    }

    private void setBannerMargin(Banner banner) {
        int verticalMargin = DensityUtils.dpToPx(getContext(), 10f);
        int horizontalMargin = DensityUtils.dpToPx(getContext(), 87f);
        // Side padding with clipToPadding off lets neighbouring pages show at both edges, and the
        // page margin spaces them apart.
        banner.getPageView().setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        banner.getPageView().setPageMargin(DensityUtils.dpToPx(getContext(), 40f));
        banner.getPageView().setClipToPadding(false);
    }

    /**
     * Scales from the captured base as base times (1 - factor/2), so at factor 1 the button is
     * half size. For example, a width of 200 becomes 100 at factor 1 and 150 at factor 0.5.
     */
    private void setPKButtonSize(float factor) {
        LayoutParams params = (LayoutParams) inviteButton.getLayoutParams();

        // The base is captured again whenever any of the three values is still zero.
        if (pkButtonWidth == 0 || pkButtonHeight == 0 || pkButtonTextSize == 0){
            pkButtonWidth = params.width;
            pkButtonHeight = params.height;
            pkButtonTextSize = inviteButton.getTextSize();
        }

        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pkButtonTextSize - (pkButtonTextSize * factor/2));
        params.width = (int) (pkButtonWidth - (pkButtonWidth * factor/2));
        params.height = (int) (pkButtonHeight - (pkButtonHeight * factor/2));

        inviteButton.setLayoutParams(params);
    }

    @Override
    public void onBattleInvite(GameBattle gameBattle) {
        // Each battle event unlocks the banner, hides the inviting layout and stops the countdown
        // before forwarding.
        resetInvitingState();

        if (inviteListener != null) {
            inviteListener.onBattleInvite(gameBattle);
        }
    }

    @Override
    public void onBattleAccept(GameBattle gameBattle) {
        resetInvitingState();

        if (inviteListener != null) {
            inviteListener.onBattleAccept(gameBattle);
        }
    }

    @Override
    public void onBattleCancel(GameBattle gameBattle) {
        resetInvitingState();

        if (inviteListener != null) {
            inviteListener.onBattleCancel(gameBattle);
        }
    }

    @Override
    public void onBattleTimeout(GameBattle gameBattle) {
        resetInvitingState();

        if (inviteListener != null) {
            inviteListener.onBattleTimeout(gameBattle);
        }
    }

    @Override
    public void onInviteGame(String gameId) {
        if (inviteListener != null) {
            inviteListener.onInviteGame(gameId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_game_text_view:
                onInviteClick();
                break;

            default:
                break;
        }
    }

    /**
     * A null or empty list is ignored, keeping the current games.
     */
    public void setGames(final ArrayList<CachedGame> list) {
        if (list != null && list.size() > 0) {
            games = list;
            banner.setItems(list);
        }
    }

    public void setGameInviteListener(GameInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public GameBattle getWaitingGameBattle() {
        return invitingView.getWaitingGameBattle();
    }

    public void showInviting(GameBattle battle) {
        if (battle != null) {
            // The banner is locked while a battle is pending; resetInvitingState unlocks it.
            banner.setCanScroll(false);
            scrollToBattle(battle);
            invitingLayout.setVisibility(View.VISIBLE);
            invitingView.bindBattle(battle);
        }
    }

    private void scrollToBattle(GameBattle battle) {
        // Nothing is scrolled until loadGames or setGames has filled games.
        if (battle == null || games == null || games.size() == 0) {
            return;
        }

        // If the banner already shows the battle's game, no scroll is needed.
        if (selectedGame != null && selectedGame.gameId.equals(String.valueOf(battle.gameId))) {
            return;
        }

        // The index counts pages, so it starts at 1 when the banner has an extra leading page.
        // With that page, a match at the third game gives 3.
        int index = 0;

        if (banner.hasExtraPage()) { // 有增加的页面
            index = 1;
        }

        boolean found = false;
        for (CachedGame cachedGame : games) {
            if (cachedGame != null && cachedGame.gameId.equals(String.valueOf(battle.gameId))) {
                found = true;
                break;
            }

            index++;
        }

        // If no game matches, the banner stays where it is.
        if (found) {
            banner.setCurrentItem(index);
        }
    }

    public void updateInviting(GameBattle battle) {
        invitingView.updateBattle(battle);
    }

    public boolean isInvitingVisible() {
        return invitingLayout.getVisibility() == VISIBLE;
    }

    public void resetInvitingState() {
        banner.setCanScroll(true);
        // INVISIBLE, not GONE, so isInvitingVisible reports false while the layout keeps its
        // space.
        invitingLayout.setVisibility(View.INVISIBLE);
        invitingView.stopCountDown();
    }

    private void onInviteClick() {
        // Sends the selected game's id to the invite listener; without a selection the click is
        // ignored.
        if (selectedGame != null) {
            onInviteGame(selectedGame.gameId);
        }
    }
}
