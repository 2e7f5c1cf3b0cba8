package com.lanmera.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.BirthdayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One card of the solo-game picker: the game's picture and icon, its name, the player's best
 * score, the player's daily rank (a badge that opens the daily ranks), the avatars of the top
 * players and the progress of a resource download. The card in the middle plays a gentle pulse.
 */
public class GameCardView extends FrameLayout {

    private ImageView thumbnailImage;
    private ImageView gameImage;
    private TextView gameNameText;
    private TextView maxScoreText;
    private TextView rankText;
    private FlowLayout rankAvatars;
    private DownloadingProgress progressView;
    private View infoLayout;

    private int maxScore;
    private RankClickListener rankClickListener;
    private SortViewTrackInfo sortViewTrackInfo;
    private ObjectAnimator playAnimator;

    public GameCardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_game_card, this, true);
        thumbnailImage = (ImageView) findViewById(R.id.img_card_thumbnail);
        gameImage = (ImageView) findViewById(R.id.img_card_game);
        gameNameText = (TextView) findViewById(R.id.tv_card_game_name);
        maxScoreText = (TextView) findViewById(R.id.tv_card_max_score);
        rankText = (TextView) findViewById(R.id.tv_card_rank);
        rankAvatars = (FlowLayout) findViewById(R.id.flow_card_rank_avatars);
        progressView = (DownloadingProgress) findViewById(R.id.progress_card_download);
        infoLayout = findViewById(R.id.layout_card_info);

        rankText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportRankClick();
                if (rankClickListener != null) {
                    rankClickListener.onRankClick();
                }
            }
        });
    }

    public void setGameImageUrl(String url) {
        loadImage(gameImage, url);
    }

    public void setGameThumbnail(String url) {
        loadImage(thumbnailImage, url);
    }

    private void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            GlideHelper.getXgameManager(getContext()).load(url).into(imageView);
        }
    }

    public void setGameName(String name) {
        gameNameText.setText(name);
    }

    /**
     * Text that is not a number counts as a best score of 0.
     */
    public void setMaxScore(String score) {
        maxScore = BirthdayUtils.parseInt(score);
        maxScoreText.setText(getContext().getString(R.string.solo_card_best_score,
                String.valueOf(maxScore)));
    }

    public int getMaxScore() {
        return maxScore;
    }

    /**
     * Shows the daily rank; a rank of 0 or below (not ranked, or a loading card) shows dashes.
     */
    public void setGameSort(int rank) {
        rankText.setText(rank > 0 ? getContext().getString(R.string.solo_card_rank, rank)
                : getContext().getString(R.string.solo_card_no_rank));
    }

    public void setSortViewTrackInfo(SortViewTrackInfo trackInfo) {
        this.sortViewTrackInfo = trackInfo;
    }

    public void setRankClickListener(RankClickListener listener) {
        this.rankClickListener = listener;
    }

    /**
     * Shows the avatars of the top players.
     */
    public void setImageRankList(List<String> avatarUrls) {
        rankAvatars.setUrls(avatarUrls);
    }

    public void setProgressVisbile(int visibility) {
        progressView.setVisibility(visibility);
        if (visibility != VISIBLE) {
            progressView.setProgress(0);
        }
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    /**
     * Fades the card's texts and avatars while the card is swiped in or out.
     */
    public void setViewsAlpha(float alpha) {
        infoLayout.setAlpha(alpha);
    }

    /**
     * Starts the pulse of the game icon; a card already playing goes on.
     */
    public void play() {
        if (playAnimator == null) {
            playAnimator = ObjectAnimator.ofPropertyValuesHolder(gameImage,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.08f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.08f));
            playAnimator.setDuration(800);
            playAnimator.setRepeatCount(ValueAnimator.INFINITE);
            playAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (!playAnimator.isStarted()) {
            playAnimator.start();
        }
    }

    /**
     * Stops the pulse and brings the card back to its resting look.
     */
    public void reset() {
        if (playAnimator != null) {
            playAnimator.cancel();
        }
        gameImage.setScaleX(1f);
        gameImage.setScaleY(1f);
        infoLayout.setAlpha(1f);
    }

    private void reportRankClick() {
        if (sortViewTrackInfo == null) {
            return;
        }
        SoloBattleGameDetail item = sortViewTrackInfo.item;
        Map<String, String> params = new HashMap<>();
        if (item != null) {
            params.put("game_id", item.getGameId());
            params.put("battle_type", BirthdayUtils.intToString(item.getClientBattleType()));
            params.put("rank", BirthdayUtils.intToString(item.getCurrentRank()));
        }
        StatisticReporter.reportClick("CLICK", String.valueOf(sortViewTrackInfo.position),
                "Solo game daily rank button", "btn", null, "Solo game entry", "Game card", params);
    }

    public interface RankClickListener {
        void onRankClick();
    }

    /**
     * The card's position in the picker and its game, reported when the rank badge is tapped.
     */
    public static class SortViewTrackInfo {
        final int position;
        final SoloBattleGameDetail item;

        public SortViewTrackInfo(int position, SoloBattleGameDetail item) {
            this.position = position;
            this.item = item;
        }
    }
}
