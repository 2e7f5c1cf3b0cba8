/*
 * Shows a pending game battle with the game's icon and name, a countdown in seconds, and either
 * accept and decline buttons or a cancel button. bindBattle loads the battle and starts the
 * countdown only when the battle is still waiting and not timed out. updateCountDown then reposts
 * itself every second through a main thread handler until it is stopped, the battle leaves the
 * waiting state, or it times out. Button clicks and the timeout are passed to the listener set
 * with setGameInvitingListener, if there is one.
 */
package com.lanmera.message.chat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.GameItemCache.CachedGame;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.message.chat.listener.GameBattleListener;
import com.lanmera.migo.R;
import com.lanmera.util.image.RoundedCornersTransform;

public class GameInvitingView extends RelativeLayout implements View.OnClickListener {
    private ImageView gameImage;
    private TextView gameNameText;
    private View acceptView;
    private View declineView;
    private View cancelView;
    private TextView countDownText;
    private View acceptOrDeclineLayout;
    private GameBattle battle;
    private GameBattleListener listener;
    /**
     * Message 1 drives the countdown, and it runs on the main looper so the text view is updated
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateCountDown();
            }
        }
    };
    /**
     * Set by stopCountDown so the next tick returns without reposting; bindBattle clears it.
     */
    private boolean countDownStopped;

    public GameInvitingView(Context context) {
        this(context, null);
    }

    public GameInvitingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_game_inviting, this);

        countDownStopped = false;

        initViews();
    }

    private void initViews() {
        gameImage = (ImageView) findViewById(R.id.inviting_game_image_view);
        gameNameText = (TextView) findViewById(R.id.inviting_game_text_name);
        acceptView = findViewById(R.id.accept_inviting_game_text_view);
        declineView = findViewById(R.id.decline_inviting_game_text_view);
        cancelView = findViewById(R.id.cancel_inviting_game_text_view);
        countDownText = (TextView) findViewById(R.id.count_down_text_view);
        acceptOrDeclineLayout = findViewById(R.id.accept_or_decline_game_layout);

        acceptView.setOnClickListener(this);
        declineView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_inviting_game_text_view:
                acceptInvite();
                break;

            case R.id.cancel_inviting_game_text_view:
                cancelInvite();
                break;

            case R.id.decline_inviting_game_text_view:
                declineInvite();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued tick so the countdown stops when the view leaves the window.
        handler.removeMessages(1);
    }

    private void cancelInvite() {
        if (listener != null) {
            listener.onBattleCancel(battle);
        }
    }

    private void acceptInvite() {
        if (listener != null) {
            listener.onBattleInvite(battle);
        }
    }

    private void declineInvite() {
        if (listener != null) {
            listener.onBattleAccept(battle);
        }
    }

    public void setGameInvitingListener(GameBattleListener listener) {
        this.listener = listener;
    }

    public void bindBattle(GameBattle battle) {
        this.battle = battle;

        // A timed out battle, or one not in status 4, leaves the icon, name and buttons as they
        // were, though the battle field is already replaced.
        if (this.battle.isTimeOut()) {
            return;
        }

        if (this.battle.status != 4) { // status != waiting
            return;
        }

        countDownStopped = false;

        // The cache is keyed by the game id as a string. When it has no entry, a default name and
        // icon are shown.
        CachedGame cachedGame = GameItemCache.getInstance().getGame(this.battle.gameId + "");

        if (cachedGame != null) {
            GlideHelper.getXgameManager(getContext()).load(cachedGame.icon)
                    .transform(new RoundedCornersTransform(5))
                    .into(gameImage);
            gameNameText.setText(cachedGame.title);
        } else {
            gameNameText.setText(R.string.chat_game_default_name);
            gameImage.setImageResource(R.drawable.game_picker_default_game_icon);
        }

        if (this.battle != null && this.battle.status == 4) {
            updateCountDown();
        }

        // Direction 2 shows accept and decline; any other direction shows cancel only.
        if (battle.direction == 2) {
            showAcceptDeclineButtons();
        } else {
            showCancelButton();
        }
    }

    /**
     * Replaces the battle that the running countdown reads, without rebinding the views.
     */
    public void updateBattle(GameBattle battle) {
        this.battle = battle;
    }

    /**
     * Returns the battle only while it is in status 4, else null.
     */
    public GameBattle getWaitingGameBattle() {
        if (battle != null && battle.status == 4) {
            return battle;
        }

        return null;
    }

    /**
     * Takes effect at the next tick, and the queued message is left in place.
     */
    public void stopCountDown() {
        countDownStopped = true;
    }

    private void showCancelButton() {
        acceptOrDeclineLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
    }

    private void showAcceptDeclineButtons() {
        acceptOrDeclineLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
    }

    private void updateCountDown() {
        if (battle == null || battle.status != 4) {
            return;
        }

        if (countDownStopped) {
            return;
        }

        if (battle.isTimeOut()) {
            onTimeout();
        } else {
            // Remaining milliseconds of a 30 second window from createTime. For example, a battle
            // created 12.4 s ago gives 17600, shown as 17 after integer division.
            long timeout = battle.createTime + 30*1000L - com.lanmera.common.util.TimeUtils.currentTimeMillis();
            countDownText.setText(String.valueOf(timeout/1000));
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void onTimeout() {
        if (listener != null) {
            listener.onBattleTimeout(battle);
        }
    }
}
