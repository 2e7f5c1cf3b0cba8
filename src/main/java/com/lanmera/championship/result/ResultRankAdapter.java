/*
 * Shows up to three rank columns for one game result. setGameResult turns the user above, the
 * player and the user below into RankRow entries, in that order, then asks the RecyclerView to
 * redraw. The binder then fills one inflated item view per row. The rows list is the only state,
 * and each new result rebuilds it whole.
 */
package com.lanmera.championship.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranks around the player on the result screen: the player above, the player and the player
 * below, in that order. A user the result leaves out gets no column.
 */
public class ResultRankAdapter extends RecyclerView.Adapter<ResultRankAdapter.RankViewHolder> {

    private final Context context;
    /**
     * Holds 0 to 3 rows with no gaps: if the user above is missing, the player moves to position
     * 0.
     */
    private final List<RankRow> rows = new ArrayList<>(3);

    public ResultRankAdapter(GameResult gameResult, Context context) {
        this.context = context;
        // Goes through setGameResult, so a null result gives an empty list rather than an error.
        setGameResult(gameResult);
    }

    /**
     * Replaces the shown ranks with those of the given result.
     */
    public void setGameResult(GameResult gameResult) {
        // Cleared first, so a result with fewer users drops the extra columns left from the one
        // before.
        rows.clear();
        if (gameResult != null) {
            GameResult.LastUserInfo last = gameResult.getLastUser();
            if (last != null) {
                rows.add(new RankRow(last.getRank(), last.getHeadImgUrl(), last.getUserNickName(),
                        last.getGameScore()));
            }
            GameResult.CurrentUserInfo current = gameResult.getCurrentUser();
            if (current != null) {
                rows.add(new RankRow(current.getRank(), current.getHeadImgUrl(),
                        current.getUserNickName(), current.getGameScore()));
            }
            GameResult.NextUserInfo next = gameResult.getNextUser();
            if (next != null) {
                rows.add(new RankRow(next.getRank(), next.getHeadImgUrl(), next.getUserNickName(),
                        next.getGameScore()));
            }
        }
        // Redraws every column, because the number of rows can change from one result to the next.
        notifyDataSetChanged();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the item gets the RecyclerView's
        // layout params.
        return new RankViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.championship_result_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        RankRow row = rows.get(position);
        // A rank of 0 or below means the player is not ranked yet.
        holder.rankText.setText(row.rank > 0 ? String.valueOf(row.rank) : "--");
        holder.nameText.setText(row.nickName);
        // The score shows as a plain number, 0 included.
        holder.scoreText.setText(String.valueOf(row.score));
        // A recycled holder may still show another user's avatar. An empty URL therefore sets the
        // default picture explicitly instead of leaving the image as it was.
        if (TextUtils.isEmpty(row.avatarUrl)) {
            holder.avatarImage.setImageResource(R.drawable.default_avatar);
        } else {
            // Shows the default avatar as a placeholder while the picture loads.
            GlideHelper.getXgameManager(context).load(row.avatarUrl)
                    .placeholder(R.drawable.default_avatar).into(holder.avatarImage);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Copies one user's fields out of the result, so binding does not care which of the three info
     * types they came from.
     */
    private static class RankRow {
        final int rank;
        final String avatarUrl;
        final String nickName;
        final int score;

        RankRow(int rank, String avatarUrl, String nickName, int score) {
            this.rank = rank;
            this.avatarUrl = avatarUrl;
            this.nickName = nickName;
            this.score = score;
        }
    }

    /**
     * Keeps the four views of one item, so binding does not search the layout each time.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        final TextView rankText;
        final ImageView avatarImage;
        final TextView nameText;
        final TextView scoreText;

        RankViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.tv_result_rank);
            avatarImage = (ImageView) itemView.findViewById(R.id.img_result_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_result_nickname);
            scoreText = (TextView) itemView.findViewById(R.id.tv_result_score);
        }
    }
}
