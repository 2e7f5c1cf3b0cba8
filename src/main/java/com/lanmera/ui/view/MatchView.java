package com.lanmera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.game.model.Player;
import com.lanmera.migo.R;

/**
 * The two players of a match side by side: the local player on the left, the opponent on the
 * right. While the match is searching the opponent's place pulses; once a peer is found it shows
 * the peer.
 */
public class MatchView extends LinearLayout {
    private ImageView selfAvatar;
    private TextView selfName;
    private ImageView peerAvatar;
    private TextView peerName;

    public MatchView(Context context) {
        super(context);
    }

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the content; call once before the other methods.
     */
    public void init() {
        inflate(getContext(), R.layout.view_match, this);
        selfAvatar = findViewById(R.id.match_self_avatar);
        selfName = findViewById(R.id.match_self_name);
        peerAvatar = findViewById(R.id.match_peer_avatar);
        peerName = findViewById(R.id.match_peer_name);
    }

    /**
     * Shows the local player.
     */
    public void setUserInfo(Player player) {
        showPlayer(player, selfAvatar, selfName);
    }

    /**
     * Shows the opponent the match found and stops the searching animation.
     */
    public void setPeerInfo(Player player) {
        peerAvatar.clearAnimation();
        showPlayer(player, peerAvatar, peerName);
    }

    /**
     * Lets the opponent's place pulse while the match is searching.
     */
    public void startAnimation() {
        Animation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        peerAvatar.startAnimation(pulse);
    }

    private void showPlayer(Player player, ImageView avatar, TextView name) {
        if (player == null) {
            return;
        }
        name.setText(player.getName());
        GlideHelper.getXgameManager(getContext())
                .load(player.getAvatar())
                .placeholder(R.drawable.default_avatar)
                .circleCrop()
                .into(avatar);
    }
}
