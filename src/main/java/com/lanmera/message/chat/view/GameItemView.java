/*
 * Banner page that shows a game icon with a rounded corner transform, an optional name, and a
 * padding toggle used to mark the current page. The setters ignore empty values and leave the
 * current image or text as it was.
 */
package com.lanmera.message.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.migo.R;
import com.lanmera.util.image.RoundedCornersTransform;

public class GameItemView extends FrameLayout {
    private ImageView gameImage;
    private TextView gameName;
    private FrameLayout rootLayout;

    public GameItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_game_item, this);
        gameImage = (ImageView) findViewById(R.id.game_image_view);
        gameName = (TextView) findViewById(R.id.game_text_view);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
    }

    public void setGameImageUrl(String url) {
        if (!TextUtils.isEmpty(url) && gameImage != null) {
            GlideHelper.getXgameManager(getContext()).load(url)
                    .transform(new RoundedCornersTransform(5))
                    .into(gameImage);
        }
    }

    public void setGameName(String name) {
        if (!TextUtils.isEmpty(name) && gameName != null) {
            gameName.setText(name);
            gameName.setVisibility(View.VISIBLE);
        }
    }

    public void hideName() {
        if (gameName != null) {
            // INVISIBLE keeps the name's space in the layout, so the item does not change size
            // when the name is hidden.
            gameName.setVisibility(View.INVISIBLE);
        }
    }

    public void addPadding() {
        if (rootLayout != null) {
            // 3 dp converted to pixels for the screen density and applied on all four sides.
            int margin = DensityUtils.dpToPx(getContext(), 3f);
            rootLayout.setPadding(margin, margin, margin, margin);
        }
    }

    public void removePadding() {
        if (rootLayout != null) {
            rootLayout.setPadding(0, 0, 0, 0);
        }

    }
}
