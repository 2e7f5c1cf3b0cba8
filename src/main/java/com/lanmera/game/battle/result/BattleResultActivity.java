/*
 * Shows the result of the battle held in the shared BattleSession: the outcome title, the rounds
 * score, and the local user and opponent with name and round avatar. start opens the screen
 * through the router with the scene as a parameter, and onCreate reads that scene back. Play again
 * starts a new match of the same game from the same scene. Both buttons finish the screen.
 */
package com.lanmera.game.battle.result;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.GlideHelper;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.Player;
import com.lanmera.game.session.BattleSession;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.ui.activity.BaseActivity;

/**
 * The outcome of a 1:1 battle as the battle session holds it: won, lost or draw, the rounds won
 * and lost, and both players. "Play again" starts a new match of the same game.
 */
public class BattleResultActivity extends BaseActivity {
    /**
     * Route parameter key shared by start and onCreate; if the two sides differ, the scene reads
     * as 0.
     */
    private static final String EXTRA_SCENE = "scene";

    private int scene;

    /**
     * Opens the result of the battle that just ended; scene is where the battle was started from.
     */
    public static void start(Activity activity, int scene) {
        if (activity == null) {
            return;
        }
        Router.open(activity, new RouteBuilder("xgame://migo.com/battle/result").withParam(EXTRA_SCENE, scene));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_result);
        // 0 when the extra is missing.
        scene = getIntent().getIntExtra(EXTRA_SCENE, 0);

        // Everything shown is read from the session once, here, so the session must still hold the
        // finished battle when this screen opens; later session changes do not update the views.
        BattleSession session = BattleSession.getInstance();
        ((TextView) findViewById(R.id.battle_result_title)).setText(resultText(session.getResult()));
        ((TextView) findViewById(R.id.battle_result_score)).setText(
                getString(R.string.battle_result_score, session.getRoundsWon(), session.getRoundsLost()));

        User user = AccountManager.getInstance().getUser();
        // Without a logged-in user the self slots keep their layout defaults; the opponent slots
        // do the same when the session has no opponent.
        if (user != null) {
            showRecord(new BattleResultRecord(user.getId(), user.getNickname(), user.getHeadimgurl()),
                    (ImageView) findViewById(R.id.battle_result_self_avatar),
                    (TextView) findViewById(R.id.battle_result_self_name));
        }
        Player opponent = session.getOpponent();
        if (opponent != null) {
            showRecord(new BattleResultRecord(opponent.getUserId(), opponent.getName(), opponent.getAvatar()),
                    (ImageView) findViewById(R.id.battle_result_peer_avatar),
                    (TextView) findViewById(R.id.battle_result_peer_name));
        }

        // Both buttons share onClick, which tells them apart by view id.
        findViewById(R.id.battle_result_again).setOnClickListener(this);
        findViewById(R.id.battle_result_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.battle_result_again) {
            BattleSession session = BattleSession.getInstance();
            // Game details come from the session and the scene from the intent, so the rematch is
            // the same game from the same entry point.
            BattleUtils.startMatch(this, session.getGameId(), session.getGameName(), session.getGameUrl(),
                    session.getGameOrient(), null, false, scene);
            // Finishing drops the result screen from the back stack, so leaving the new match does
            // not return to it.
            finish();
        } else if (v.getId() == R.id.battle_result_back) {
            finish();
        }
    }

    /**
     * "3" won, "1" lost, "2" draw; anything else only says the game is over.
     */
    private int resultText(String result) {
        // Comparing the literal against the result avoids a NullPointerException; a null result
        // falls through to the game-over text.
        if ("3".equals(result)) {
            return R.string.battle_result_win;
        } else if ("1".equals(result)) {
            return R.string.battle_result_lose;
        } else if ("2".equals(result)) {
            return R.string.battle_result_draw;
        }
        return R.string.battle_result_over;
    }

    private void showRecord(BattleResultRecord record, ImageView avatar, TextView name) {
        name.setText(record.nickname);
        // Shows the default avatar until the image loads, then crops the image to a circle.
        GlideHelper.getXgameManager(this)
                .load(record.avatarUrl)
                .placeholder(R.drawable.default_avatar)
                .circleCrop()
                .into(avatar);
    }
}
