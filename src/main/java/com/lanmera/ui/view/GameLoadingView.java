package com.lanmera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;

/**
 * Covers a game while it loads: the game's icon, a spinner and a loading text. The screen hides
 * it once the game has started.
 */
public class GameLoadingView extends LinearLayout {
    private ImageView gameImage;

    public GameLoadingView(Context context) {
        super(context);
        init();
    }

    public GameLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_game_loading, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.battle_bg);
        gameImage = findViewById(R.id.game_loading_icon);
    }

    /**
     * Shows the icon of the game being loaded.
     */
    public void setGameImageUrl(String url) {
        GlideHelper.getXgameManager(getContext())
                .load(url)
                .into(gameImage);
    }
}
