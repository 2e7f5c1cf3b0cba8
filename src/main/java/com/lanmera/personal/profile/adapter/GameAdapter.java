/*
 * Binds PlayedGame entries to cells of the item_game_data layout. The base quick adapter calls
 * convert for each row; convert loads the cover image, sets the title and shows a win-count label
 * only when there are wins.
 */
package com.lanmera.personal.profile.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;
import com.lanmera.personal.profile.model.PlayedGame;
import com.lanmera.util.image.RoundedCornersTransform;

import java.util.List;

public class GameAdapter extends BaseQuickAdapter<PlayedGame, BaseViewHolder>
{
    public GameAdapter(List<PlayedGame> data)
    {
        super(R.layout.item_game_data, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlayedGame item)
    {
        ImageView gameImageView = helper.getView(R.id.game_image_view);
        TextView nameTextView = helper.getView(R.id.name_text_view);
        TextView winCountTextView = helper.getView(R.id.win_count_text_view);

        // The cover is loaded only for a non-empty URL, with its corners rounded by 8; otherwise the
        // cell is cleared.
        if (!TextUtils.isEmpty(item.imageUrl))
        {
            GlideHelper.getXgameManager(mContext)
                       .load(item.imageUrl)
                       .transform(new RoundedCornersTransform(8))
                       .into(gameImageView);
        }
        else
        {
            // Clearing both the pending load and the drawable keeps a recycled cell from still
            // showing a previous game's cover.
            GlideHelper.getXgameManager(mContext).clear(gameImageView);
            gameImageView.setImageDrawable(null);
        }

        nameTextView.setText(item.title);
        winCountTextView.setText(String.format(mContext.getString(R.string.win), item.winCount));
        // The label text is filled before the visibility check. A count of 0 sets it GONE; any
        // other count, negative ones included, shows it.
        winCountTextView.setVisibility(item.winCount == 0 ? View.GONE : View
                .VISIBLE);
    }
}
